/*
 * Handles the question bank editor's upload page. run reads the actionID parameter and either
 * confirms and creates a new bank, forwards to topic creation or export, shows the file chooser,
 * validates, or imports. When an import has an uploaded stream, openFile derives a bank name from
 * the filename, wraps the stream in a LocalTest, stores it in the session and in theTest, checks
 * it, and then calls install, which builds an ImportBean from the grouping choice and hands off to
 * installTest for a background save. The session attribute "question.bank.monitor" records which
 * form, validation or install, is active, and the save thread clears it when it ends.
 */
package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.Redirect;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.questiongroup.IQuestionGroupServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;
import com.tallezo.mapleta.qbeditor.struts.action.QBInstallActionForm;
import com.tallezo.mapleta.qbeditor.struts.action.QBValidateActionForm;
import com.tallezo.mapleta.session.Context;

import gateway.Testbank;
import gateway.Topic;

import java.io.BufferedInputStream;
import java.io.File;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.ResponseUtils;

import server.cgi.JavaCGI;

import skin.StdFrame;

/**
 * retrieve local file and pass along 
 */
public class Upload extends DbEdit
{
	private static final File REFRESH_TREE = new File(DBEDIT, "refreshTree.html");
	/**
	 * Template for the upload form that chooseFile shows.
	 */
	static final File OPEN = new File(DBEDIT,"open.html");
	/**
	 * Confirmation page for a new bank; its buttons post back either an empty action, which falls
	 * through to menu, or new_qb_confirmed.
	 */
	static final File CONFIRM_NEW_QB =  new File(DBEDIT, "confirmNew.html");

	/**
	 * Action IDs that run compares against the actionID parameter; chooseFile's buttons post
	 * ACTION_CANCEL_QB_IMPORT and ACTION_IMPORT_QB.
	 */
	public static final String ACTION_NEW_TOPIC = "new_topic";
	public static final String ACTION_NEW_QB = "new_qb";
	public static final String ACTION_NEW_QB_CONFIRMED = "new_qb_confirmed";
	public static final String ACTION_IMPORT_QB = "import_qb";
	public static final String ACTION_EXPORT_QB = "export_qb";
	public static final String ACTION_CANCEL_QB_IMPORT = "cancel_qb";
	
	/**
	 * Called when the user hits cancel.
	 * forward them to the question listings page!
	 */
	protected void menu()
	{
		JavaCGI.forward("/qbeditor/Questions.do", getHttpServletRequest(), getHttpServletResponse());
	}

	private void openFile(BufferedInputStream qb_stream)
	{		
		String fname = cgi.getProperty("filename");
		int index;
		
		// This cuts at the last occurrence of whichever extension, ".qu" or ".edu", appears later.
		// For example "C:\banks\calc.qu" becomes "C:\banks\calc".
		if ((index = fname.lastIndexOf(".qu")) > fname.lastIndexOf(".edu"))
			fname = fname.substring(0,index);
		else if ((index = fname.lastIndexOf(".edu")) != -1)
			fname = fname.substring(0,index);
			
		// testBankName starts as the path without its extension and is cut down to the bare file
		// name below, while fname keeps the full path; the Testbank receives both.
		String testBankName = fname;
		
		try
		{
			// A backslash is searched for first, and a forward slash only when there is none;
			// "C:\banks\calc" gives slashIndex 8 and the name "calc".
			int slashIndex = fname.lastIndexOf("\\"); //IE
			
			if(slashIndex == -1)
				slashIndex = fname.lastIndexOf("/"); //Firefox
			
			// The length check keeps the whole string when it ends in the separator, so "dir/" is
			// not cut to an empty name.
			if(slashIndex != -1 && testBankName.length() > slashIndex+1)
				testBankName = testBankName.substring(slashIndex+1);       
			
			Testbank upload = new Testbank(testBankName, fname);
			LocalTest newUpload = new LocalTest(qb_stream, upload);
			newUpload.setOwner(getClassConf());
			
			// The bank is kept both in the session under "question.bank" and in theTest, and the
			// consumed upload stream is dropped from the request.
			getHttpServletRequest().getSession()  .setAttribute("question.bank", newUpload);
			getHttpServletRequest().removeAttribute("uploadfilestream");
			theTest = newUpload;
			// The checks are called before install, so a bank with no topics or an empty topic is
			// reported through die before any save is set up.
			isThisReallyAGoodIdea(); 
			install();

		} 
		catch(Exception e)
		{
			// Any exception from building, checking or installing becomes one message that names
			// fname and the exception text.
			String message = MessageUtils.getMessage("Upload.ReasonForError")  + e.getMessage();
			message = MessageUtils.getMessage("Upload.ErrorsLoadingQB") + fname + " : " + message;
			die(message);
		}
	}

	/**
	 * Main entry point for QBUpload class.
	 */
	public void run()
	{
		// The default of "" sends a request with no action to the final branch, which calls menu.
		String action = cgi.getProperty("actionID","");
		fr = new StdFrame(this);
		if (action.equals(ACTION_NEW_QB))
		{
			// remove any preview objects from the session, thereby forcing the
			// backend to re-do its stuff
			getSession().removeAttribute("QBValidateActionForm");
			getSession().removeAttribute("question.bank.monitor");
			// Removing the name together with the monitor and form means a later preview or
			// install starts from scratch.
			cgi.remove("question.bank.name");
			
			fr.setContent(CONFIRM_NEW_QB);
			fr.addButton("no", MessageUtils.getMessage("Upload.Button.No.Label"), "doAction('')", "");
			fr.addButton("yes", MessageUtils.getMessage("Upload.Button.Yes.Label"), "doAction('new_qb_confirmed')", "");
			fr.manage();
		}
		else
		if (action.equals(ACTION_NEW_QB_CONFIRMED))
		{
			// The validate button is hidden and a new bank is created before the question listings
			// are shown.
			hide("showValidateBtn", "false");
			createNewTest();
			menu();
			return;
		}
		else
		if (action.equals(ACTION_NEW_TOPIC))
		{
			Redirect redirect = new Redirect();
			redirect.setLocation(NewTopic.class.getName());
			redirect.setTarget("dbEditDisplay");
			redirect.doForward(cgi.getRequest(), cgi.getResponse());
		}
		else
		if (action.equals(ACTION_EXPORT_QB))
		{
			// Export checks the bank first, then forwards to Save with "/testbank.qu" appended to
			// its class name.
			isThisReallyAGoodIdea();
			Redirect redirect = new Redirect();
			redirect.setLocation(Save.class.getName() + "/testbank.qu");
			redirect.doForward(cgi.getRequest(), cgi.getResponse());
		}
		else
		if (action.equals(ACTION_IMPORT_QB))
		{
			// The stream attribute is absent on the first visit, so the chooser is shown; once a
			// file has been posted it is present and the import runs.
			Object qbFile_Stream = getHttpServletRequest().getAttribute("uploadfilestream");
			if (qbFile_Stream == null)
				chooseFile();
			else
			{
                String groups = cgi.getProperty("groups", "use_topics");
                String groupid = cgi.getProperty("groupid");
                
				BufferedInputStream qb_stream = (BufferedInputStream)qbFile_Stream;
				openFile(qb_stream);				
			}
		}
		else
		if (action.equals("QBValidateActionForm"))
		{
			// Validation runs on a new LocalTest built from theTest, in REPLACE mode.
			LocalTest test = new LocalTest(theTest);
			validateLocalTest(test, ValidationMode.REPLACE);
		}
		else if (action.equals(ACTION_CANCEL_QB_IMPORT))
		{
			menu();
		}
		else
		{
			menu();		
		}
	}

	private void chooseFile()
	{
		// If the group lookup throws, privateGroups stays null, buildGroupSelect returns "", and
		// topicList is empty.
		List<QuestionGroupDTO> privateGroups=null;
		try {
            IQuestionGroupServiceProvider questionService = ServiceFactory.questionGroupService();
        ClassDTO creator = Context.getContext(this.getHttpServletRequest().getSession()).getClassDTO();
        privateGroups = questionService.findGroups(creator);
        } catch (Exception e) {
            die(MessageUtils.getMessage("Upload.Error.LoadingQuestionGroups"));
        }			
		
		StringBuffer sb = new StringBuffer();
		sb.append(this.buildGroupSelect(privateGroups));
		cgi.put("topicList", sb.toString());

		fr.setContent(OPEN);
		fr.addCrumb("question.upload");
		// A multipart encoding is needed so that the chosen file is posted with the form.
		fr.setFormEnctype("multipart/form-data");
		fr.addButton("cancel", MessageUtils.getMessage("Upload.Button.Cancel.Label"), "doAction('" + ACTION_CANCEL_QB_IMPORT + "')",
				MessageUtils.getMessage("Upload.Button.Cancel.Comment"));
		fr.addButton("load", MessageUtils.getMessage("Upload.Button.Import.Label"), "doAction('" + ACTION_IMPORT_QB + "')",
				MessageUtils.getMessage("Upload.Button.Import.Comment"));
		fr.manage();
	}

	/**
	 * Builds the "groupid" select that install reads when groups is "use_group"; names are escaped
	 * but ids go in unquoted, so id 7 named "A&B" gives <option value=7>A&amp;B</option>.
	 */
	private String buildGroupSelect(List<QuestionGroupDTO> list )
	{
		if ( list == null || list.isEmpty() )
			return "";

		StringBuffer sb = new StringBuffer();
		sb.append("<select name=\"groupid\">");
		for (QuestionGroupDTO groupDTO:list )
		{
			sb.append("<option value=");
			sb.append( groupDTO.getId() );
			sb.append(">");
			sb.append( ResponseUtils.filter(groupDTO.getName()) );
			sb.append("</option>");
		}
		sb.append("</select>");
		return sb.toString();
	}

	private void validateLocalTest(LocalTest test,ValidationMode mode)
	{
		// A new validation is set up only when no QBValidateActionForm is in the session; the
		// forward at the end happens either way, so the existing form is shown again.
		if (getSession().getAttribute("QBValidateActionForm") == null)
		{
			if (test.getTestbank() == null)
			{
                // a test without a testbank gets a default new one
                Testbank tb = new Testbank("New Question Bank", null);
                test.setTestbank(tb);
			}

			// A test that is already validating is not restarted.
			if (! test.isValidating())
			{
				QBValidateActionForm validationBean = new QBValidateActionForm();
				validationBean.setLocalTest(test);
				validationBean.setClassName(this.getClassName());
				validationBean.setMode(mode);
				validationBean.setMutable(false);
				
				// The monitor and the form are stored before doValidation, so the forwarded page
				// can find them.
				getSession().setAttribute("question.bank.monitor", "QBValidateActionForm");
				getSession().setAttribute("QBValidateActionForm", validationBean);
				
				test.doValidation();
			}
		}
		JavaCGI.forward("/qbeditor/QBValidateAction.do", cgi.getRequest(), cgi.getResponse());
		
	}
	/**
	 * Runs a quick test over the current theTest object
	 * to make sure, for example, that the topics under
	 * each group are not empty.
	 */
	private void isThisReallyAGoodIdea()
	{
	    
		// Each failing check calls die, whether the bank is missing, has no topics, or has an
		// empty topic.
		if (theTest == null)
			die(MessageUtils.getMessage("Upload.Error.LocatingQuestionBank"));
		if (theTest.size() == 0)
			die(MessageUtils.getMessage("Upload.Error.NoTopics"));
		for (int i = 0; i < theTest.size(); i++)
		{
			Topic t = theTest.topic(i);
			if (t.size() == 0)
			{
				// Topics are numbered from 1 in the message; an empty third topic described as
				// "Limits" is reported as "3 (Limits) ".
				String desc = t.getTopicDescription();
				String message = MessageUtils.getMessage("Upload.Error.EmptyTopic",
						new Object[] { i + 1 + (desc != null ? " (" + desc + ") " : " ") });
				die(message);
			}
			
		}
	}

	private void install()
	{
		String groups;
		String groupid;
		ImportBean importBean;
		getClassConf();

		// get the question bank name and put it as an attribute so the
		// progress box can retrieve it
		String title = cgi.getProperty("title-value", "").trim();
		// Put before the install starts, so the progress box can read the name.
		cgi.put("question.bank.name", title);

		//setup the import bean
        ClassDTO author = Context.getContext(this.getHttpServletRequest().getSession()).getClassDTO();
		// install
		groups = cgi.getProperty("groups", "use_topics");
        groupid = cgi.getProperty("groupid");
		// "no_group" imports without groups, "use_group" uses the chosen groupid, and any other
		// value, including the default "use_topics", groups by topic.
		if (groups.equals("no_group"))
			importBean = new ImportBean(ImportBean.GROUPING.NO_GROUP, author);
		else if (groups.equals("use_group"))
        {
			importBean = new ImportBean(ImportBean.GROUPING.USE_EXISTING, author);
            importBean.setGroupid(groupid);
        }
		else
			importBean = new ImportBean(ImportBean.GROUPING.USE_TOPIC, author);

		this.installTest(title, theTest, importBean);
	}

	/*
	 * Will check to see if there is an installation already running.  If
	 * there is not then it will create the QBInstallActionForm, add it to session
	 * and then forward to the install page for display.  Once it is displayed the
	 * install will run asyncrohously.
	 */
	private void installTest(String title, LocalTest test, ImportBean bean)
	{
		// Final copies that the anonymous save thread captures.
		final String testName = title;
		final LocalTest localTest = test;
		final ImportBean importBean = bean;
		final HttpSession session = getSession();
		getSession().setAttribute("question.bank.name", testName);
		Object val = getSession().getAttribute("question.bank.monitor");
		// Only the value "QBInstallActionForm" blocks a new install; a monitor left by validation,
		// or no monitor at all, lets one start.
		boolean isInstalling = val != null ? val.toString().equals("QBInstallActionForm") : false;
		if (!isInstalling)
		{
			QBInstallActionForm installBean = new QBInstallActionForm();
			installBean.setLocalTest(localTest);
			installBean.setClassName("");
			installBean.setQuestionBankName("");
			installBean.setMutable(false);
			
			getSession().setAttribute("question.bank.monitor", "QBInstallActionForm");
			getSession().setAttribute("QBInstallActionForm", installBean);
			getSession().setAttribute("rebuildGroups", "rebuildGroups");
			
			// The forward to the progress page comes before the thread starts, so the page is
			// displayed while saveToDB runs.
			JavaCGI.forward("/qbeditor/QBInstallAction.do", getHttpServletRequest(), getHttpServletResponse());
			
			Thread save = new Thread()
			{
				public void run()
				{
					try
					{
						localTest.saveToDB(importBean);
					}
					catch (Exception e)
					{
						
						// A failure is reported by storing ActionMessages that carry the bank name
						// under "qbinstall.failure.msg" in the session.
						ActionMessages msgs = new ActionMessages();
						ActionMessage msg = new ActionMessage("qbinstall.failure.msg",testName);
						msgs.add("qbinstall.failure.msg",msg);
						session.setAttribute("qbinstall.failure.msg", msgs);
						
					}
					finally
					{
						// Clearing the monitor in finally, after success or failure, lets a later
						// install begin.
						session.removeAttribute("question.bank.monitor");
					}
				}
			};
			// As a daemon thread, the save does not keep the JVM alive.
			save.setDaemon(true);
			save.start();
		}
	}
}
