package configureTest;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.qbeditor.beans.ImportBean;
import com.tallezo.mapleta.qbeditor.repository.QuestionGroups.QuestionGroupManager;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.DeploymentDescriptor;
import gateway.DeploymentDescriptorException;
import gateway.Gateway;
import gateway.Test;
import gateway.Topic;
import gateway.question.Question;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.struts.util.LabelValueBean;

import server.ConfigReader;
import server.Server;

import skin.StdFrame;

import util.FileUtilities;

public class ManageModules extends Gateway {
	protected static final File HOME = new File (ConfigureTest.CONFIGURE_TEST,"modules");
	private static final File OPEN = new File (HOME,"open.html");
	private static final File SAVE = new File (HOME,"save.html");
	private static final File ADD = new File (HOME,"add.html");
	private static final File ADD2 = new File (HOME,"add2.html");
	private static final File LIST = new File (HOME,"list.html");
	private static final File DETAILS = new File (HOME,"details.html");
	private static final File PREVIEW = new File (HOME,"preview.html");

	public static final String MANIFEST = "manifest.xml";
	public static final String ERROR_NOTICE = "ERRORS.txt";
	public static final String BASE_URI_IDENTIFIER = "__BASE_URI__";

	private StdFrame fr;

	public void init () {
		super.init ();

		fr = new StdFrame (this);
	// The alert strings are emitted as JavaScript variables before scripts.js is added, so the
	// script can refer to them.
	StringBuilder jsAlertVars = new StringBuilder();
		jsAlertVars.append("// strings for scripts.js").append("\n");
		jsAlertVars.append("var alertMustNameCourseModule = ")
		.append("\"")
		.append(MessageUtils.getMessage("ConfigureTest.ManageModules.Alert.MustNameCourseModule"))
		.append("\"");
		jsAlertVars.append("\n");
		jsAlertVars.append("var alertThisWillExpungeAllSelectedItems = ")
		.append("\"")
		.append(MessageUtils.getMessage("ConfigureTest.ManageModules.Alert.ThisWillExpungeAllSelectedItems"))
		.append("\"");
		jsAlertVars.append("\n");
		jsAlertVars.append("var alertThisWillDeleteOnlyCourseModuleIndex = ")
		.append("\"")
		.append(MessageUtils.getMessage("ConfigureTest.ManageModules.Alert.ThisWillDeleteOnlyCourseModuleIndex"))
		.append("\"");
		jsAlertVars.append("\n");
		jsAlertVars.append("var alertMustSelectAtLeastOneCM = ")
		.append("\"")
		.append(MessageUtils.getMessage("ConfigureTest.ManageModules.Alert.MustSelectAtLeastOneCM"))
		.append("\"");
		jsAlertVars.append("\n");
		jsAlertVars.append("var alertMustSelectExactlyOneCM = ")
			.append("\"")
			.append(MessageUtils.getMessage("ConfigureTest.ManageModules.Alert.MustSelectExactlyOneCM"))
			.append("\"");
		fr.addInlineScript((jsAlertVars).toString());
		fr.addScript ("modules/configureTest/modules/scripts.js");
		fr.setModuleTitle (MessageUtils.getMessage("ManageModules.ModuleTile.CourseModules"));
	}

	public void run () {
		// A missing or unknown action shows the module list.
		String action = cgi.getProperty ("actionID","");

		if (action.equals ("add module")) {
			doAddModule ();
		} else if (action.equals ("add module 2")) {
			doAddModule2 ();

		} else if (action.equals ("add module 3")) {
			doAddModule3 ();

		} else if (action.equals ("upload module")) {
			doUploadModule ();

		} else if (action.equals ("load module")) {
			doLoadModule ();

		} else if (action.equals ("install module")) {
			doInstallModule ();

		} else if (action.equals ("remove module")) {
			doRemoveModule ();

		} else if (action.equals ("remove manifest")) {
			doRemoveManifest ();

		} else if (action.equals ("save module")) {
			doSaveModule ();

		} else if (action.equals ("save module 2")) {
			doSaveModule2 ();

		} else if (action.equals ("view module")) {
			doViewModule ();

		} else { // end if
			doDisplay ();
		} // end if
	} // end method


	public boolean isCheckConflictPage() {
			return false;
	}


	/**
	 * Index page for uplading (saving) resources into a course module
	 */

	private void doAddModule () {
		ClassConf cc = getClassConf ();
		StringBuffer sb = new StringBuffer();

		// A class with a parent is flagged as shared for the page template.
		if (cc.getParent() != null) {
			cgi.put ("isShared","true");

		} // end if

		List <LabelValueBean> asgns = cc.getLocalAssignmentBeans();
		List <LabelValueBean> qbs = cc.getQuestionGroupBeans();

		appendIdOptions (sb,asgns);
		cgi.put ("assignment names",sb.toString());

		appendIdOptions (sb=new StringBuffer(),qbs);
		cgi.put ("question bank names",sb.toString());

		appendStringOptions (sb=new StringBuffer(),getWebFolderNames());
		cgi.put ("web folder names",sb.toString());

		fr.setContent (ADD);
		fr.addCrumb ("course_modules_add");
		fr.setModuleTitle(MessageUtils.getMessage("ManageModules.ModuleTitle.NewModule"));

		fr.addButton ("cancel",
				MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Label"),
				"doAction('cancel')",MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Comment"));
		fr.addButton ("ok",MessageUtils.getMessage("ManageModules.Button.NextStep.Label"),
				"doAdd2()",MessageUtils.getMessage("ManageModules.Button.NextStep.Comment"));
		fr.manage ();
	}


	/**
	 * Appends an OPTION element per bean, with the value "id_label".
	 */
	private void appendIdOptions (StringBuffer sb, List<LabelValueBean> names) {
		Iterator <LabelValueBean> iter = names.iterator();

		while (iter.hasNext()) {
			LabelValueBean bean = iter.next();

			// The value has the form "id_label", for example "42_Week 1". getDescribeEntryRows
			// splits it at the first underscore, so labels may contain underscores but ids may
			// not.
			sb
				.append ("<OPTION VALUE=\"").append (quoteEscape (new StringBuilder(String.valueOf(bean.getValue())).append("_").append(bean.getLabel()).toString()))
				.append ("\">");
			sb.append (escapeHtml (bean.getLabel())).append ("</OPTION>\n");
		} // end while
	}


	private void appendStringOptions (StringBuffer sb, List<LabelValueBean> names) {
		Iterator <LabelValueBean> iter = names.iterator();

		while (iter.hasNext()) {
			LabelValueBean bean = iter.next();

			sb.append ("<OPTION VALUE=\"").append (quoteEscape (bean.getValue()))
				.append ("\">").append (escapeHtml (bean.getLabel())).append ("</OPTION>\n");
		} // end while
	}


	/**
	 * get the names of all folders under the class's public html directory
	 * @return folder names of the form "web_folders/..."
	 */

	private List<LabelValueBean> getWebFolderNames () {
		ClassConf cc = getClassConf();
		File root = cc.getPublicHtmlDir();
		List <LabelValueBean> l = new ArrayList <LabelValueBean> ();

		appendWebFoldersIn (l,root,root.getAbsolutePath());
		return l;
	}


	/**
	 * @param l list the folder names are added to
	 * @param base folder to scan recursively
	 * @param root absolute path of the public html directory
	 */
	private void appendWebFoldersIn (List <LabelValueBean> l, File base, String root) {

		if (!base.isDirectory ()) {
			return;
		} // end if

		// The label is the path relative to the public html root with a "web_folders" prefix. With
		// root "/x/public_html" and base "/x/public_html/img/icons", the name is
		// "web_folders/img/icons"; the root itself becomes plain "web_folders". getWebFolder turns
		// these names back into files.
		String name = new StringBuilder("web_folders")
			.append (base.getPath().substring (root.length())).toString()
				.replace (File.separatorChar,'/');

		l.add (new LabelValueBean (name,name));

		File [] list = base.listFiles();

		for (int i=0; i<list.length; i++) {
			appendWebFoldersIn (l,list[i],root);
		} // end for
	}


	/**
	 * Translates an URI starting with "web_folders" into the File object that it represents.
	 */

	protected static File getWebFolder (ClassConf classConf, URI u) throws IOException {
		File base = classConf.getPublicHtmlDir();
		String s = u.getPath();

		if (s.equals ("web_folders")) {
			return base;
		} // end if

		if (! s.startsWith ("web_folders")) {
			throw new IOException ();
		} // end if

		// Strips the prefix and maps URI slashes to the platform separator. For example,
		// "web_folders/img/a.png" becomes "/img/a.png" under the public html directory.
		s = s.substring ("web_folders".length()).replace ('/',File.separatorChar);

		File f = new File (base,s);

		try {
			String s1 = base.getCanonicalPath();
			String s2 = f.getCanonicalPath();

			// the resolved path must lie within the public html directory
			if (s2.equals (s1) || s2.startsWith (s1.endsWith (File.separator) ? s1 : s1 + File.separator)) {
				return f;
			} // end if
		} catch (IOException e) {
		} // end try

		throw new IOException ();
	}


	/**
	 * Display the prompt for uploading a course module for import into the class configuration
	 */

	private void doUploadModule () {
		cgi.put ("file upload","true");
		cgi.put ("form enctype","multipart/form-data");
		fr.setContent (OPEN);
		fr.addCrumb ("course_modules_upload");
		fr.setModuleTitle (MessageUtils.getMessage("ManageModules.ModuleTitle.UploadModule"));
		fr.addButton ("cancel",MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Label"),"doAction('cancel')",
				MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Comment"));
		fr.addButton ("upload",MessageUtils.getMessage("ManageModules.Button.ImportCM.Label"),"doAction('load module')",
				MessageUtils.getMessage("ManageModules.Button.ImportCM.Comment"));
		fr.manage ();
	}


	/**
	 * Display the page of interface items for selecting or adding names for new deployable resources
	 * to the new course module
	 */

	private void doAddModule2 () {
		// A list with nothing selected yields no rows.
		String s = getDescribeEntryRows (cgi.getMultipartProperty ("selected question banks"),"qb",false);

		cgi.put ("question banks",s);

		s = getDescribeEntryRows (cgi.getMultipartProperty ("selected assignments"),"asgn",false);

		cgi.put ("assignments",s);

		s = getDescribeEntryRows (cgi.getMultipartProperty ("selected web folders"),"wf",true);

		cgi.put ("web folders",s);

		fr.setContent (ADD2);
		fr.addCrumb ("course_modules_add");
		fr.setModuleTitle (MessageUtils.getMessage("ManageModules.ModuleTitle.NewModule"));
		fr.addButton ("cancel",MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Label"),
				"doAction('cancel')",MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Comment"));
		fr.addButton ("ok",MessageUtils.getMessage("ManageModules.Button.CreateCM.Label"),
				"doAdd3()",MessageUtils.getMessage("ManageModules.Button.CreateCM.Comment"));
		fr.manage ();
	}


	/**
	 * Reinsert the selected items into the display page, this time using form elements which the user
	 * can edit.
	 */

	private String getDescribeEntryRows (String [] values, String prefix, boolean editableName) {
		if (values == null) {
			return "";
		} // end if

		StringBuffer sb = new StringBuffer();

		for (int i=0; i<values.length; i++) {
			String val = quoteEscape (values[i].toString());
			String name = values[i].toString();
			String id = "0";

			// Only question banks and assignments carry an "id_" prefix. Web folder values are
			// paths, and their id stays "0".
			if ("qb".equals(prefix) || "asgn".equals(prefix)) {
				int pos = name.indexOf ("_");
				if (pos != -1) {
					id = name.substring(0,pos);
					name = name.substring (pos + 1);
				}//end if
			} //end if

			// Each row submits "<prefix>_<i>", "<prefix>_id_<i>", "<prefix>_name_<i>" and
			// "<prefix>_description_<i>". readFromEntryRows reads these four names back.
			sb.append ("<TR><TD WIDTH=\"50%\">");
			sb.append ("<INPUT TYPE=\"hidden\"").append (" NAME=\"")
				.append (prefix).append ("_").append (i).append ("\"")
				.append (" VALUE=\"").append (val).append ("\">");

			sb.append ("<INPUT TYPE=\"hidden\"").append (" NAME=\"")
				.append (prefix).append ("_id_").append (i).append ("\"")
				.append (" VALUE=\"").append (quoteEscape(id)).append ("\">");
	
			if (editableName) {
				sb.append ("<INPUT TYPE=\"text\" SIZE=\"15\"").append (" NAME=\"")
				.append (prefix).append ("_name_").append (i).append ("\"")
				.append (" VALUE=\"").append (quoteEscape (name)).append ("\">");

			} else {
				// (1) add a HIDDEN element to hold the name, which can't be changed in this form;
				//	(2) this element is called "<prefix>_name_<i>" for submission
				//	(3) add another copy of the name, to be displayed on the page

				sb.append ("<INPUT TYPE=\"hidden\"").append (" NAME=\"")
				.append (prefix).append ("_name_").append (i).append ("\"")
				.append (" VALUE=\"").append (quoteEscape (name)).append ("\">");
				sb.append (escapeHtml (name));
			} // end if

			sb.append ("</TD>\n<TD>");
			sb.append ("<INPUT TYPE=\"text\" SIZE=\"45\" ").append ("NAME=\"")
				.append (prefix).append ("_description_").append (i).append ("\">");
			sb.append ("</TD></TR>\n");
		} // end for

		return sb.toString();
	}


	/**
	 * Read the input from the AddModule-2 form and introduce the new course module.
	 */

	private void doAddModule3 () {
		URI u = null;
		String name = cgi.getProperty ("name","").trim();
		String description = cgi.getProperty ("description","").trim();

		try {
			u = new URI ("foo");
		} catch (URISyntaxException e) {
		} // end try

		// The module itself is a resource of type 0 with the URI "foo". Question banks,
		// assignments and web folders are added below as types 1, 2 and 3.
		DeploymentDescriptor.Resource res = new DeploymentDescriptor.Resource (0,name,description,u,0);
		DeploymentDescriptor dd = new DeploymentDescriptor (res);

		readFromEntryRows (dd,"qb","qbanks",1);
		readFromEntryRows (dd,"asgn","assignments",2);
		readFromEntryRows (dd,"wf","web_folders",3);

		try {
			getClassConf().addDeploymentDescriptor (dd);

		} catch (IOException e) {
			die (MessageUtils.getMessage("ManageModules.Error.StoringManifestFile"));
		} // end try

		doDisplay ();
	}


	private void readFromEntryRows (DeploymentDescriptor dd, String prefix, String uriBase, int type) {
		// Rows are read from index 0 until the first missing "<prefix>_<i>" field, so the form
		// must number rows contiguously. A gap hides every later row.
		for (int i=0; true; i++) {
			String tag = cgi.getProperty (new StringBuilder(String.valueOf(prefix)).append("_").append(i).toString());

			if (tag == null) {
				break;
			} // end if

			try {
				String name = cgi.getProperty (new StringBuilder(String.valueOf(prefix)).append("_name_").append(i).toString(),"").trim();
				String idString = cgi.getProperty (new StringBuilder(String.valueOf(prefix)).append("_id_").append(i).toString(),"").trim();
				String description = cgi.getProperty (new StringBuilder(String.valueOf(prefix)).append("_description_").append(i).toString(),"").trim();
				DeploymentDescriptor.Resource r;

				if (uriBase.equals ("web_folders")) {
					URI uri = new URI (null,null,tag,null,null);
					r = new DeploymentDescriptor.Resource (0,name,description,uri,type);

				} else {
					// Question banks and assignments get a synthetic URI such as "qbanks/qb_3".
					// Web folders keep their real "web_folders/..." path as their URI.
					URI uri = new URI (new StringBuilder(String.valueOf(uriBase)).append("/").append(prefix).append("_").append(i).toString());
					long id;

					try {
						// An id that is missing or not numeric becomes 0, which later code treats
						// as "match by name".
						id = Long.parseLong (idString);
					} catch (Exception e) {
						id = 0;
					} // end try

					r = new DeploymentDescriptor.Resource (id,name,description,uri,type);
				} // end if

				dd.add (r);
			} catch (URISyntaxException e) {
			} // end try
		} // end for
	}


	/**
	 * respond to a user command to upload a course module to be installed into the class configuration
	 */

	private void doLoadModule () {
		ZipUnpacker zunpack = null;

		try {
			Object stream;

			if ((stream=getHttpServletRequest().getAttribute("uploadfilestream")) == null) {
				die (MessageUtils.getMessage("ManageModules.Error.NoModuleInRequest"));
				return;
			} // end if

			BufferedInputStream bin = (BufferedInputStream) stream;
			zunpack = new ZipUnpacker (bin);
		} catch (ZipUnpackerException e) {
			die (new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.CannotReadImportedFile"))).append(e.getMessage()).toString());
			return;
		} // end try

		InputStream in = zunpack.getEntry ("manifest.xml");

		if (in == null) {
			die (MessageUtils.getMessage("ManageModules.Error.InvalidCMFile"));
			return;
		} // end if

		DeploymentDescriptor manifest;

		try {
			manifest = new DeploymentDescriptor (in);
		} catch (DeploymentDescriptorException e) {
			die (new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.LoadingCourseModule"))).append(e.getMessage()).toString());
			return;
		}   // end if

		// The unpacked upload is kept on the server for as long as the session may stay idle.
		// getMaxInactiveInterval is in seconds and persist takes milliseconds, so 1800 s gives
		// 1,800,000 ms. The key travels in the hidden "uploadKey" field to doInstallModule.
		String persistKey = Server.persist (zunpack,getSession().getMaxInactiveInterval() * 1000);
		StringBuffer sb;

		appendDeploymentDescriptorAsTable (sb = new StringBuffer(),0,manifest,false);
		cgi.put ("manifest",sb.toString());
		hide ("uploadKey",persistKey);

		fr.setContent (PREVIEW);
		fr.addCrumb ("course_modules_load");
		fr.setModuleTitle (MessageUtils.getMessage("ManageModules.ModuleTitle.ImportModule"));
		fr.addButton ("cancel",MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Label"),"doAction('cancel')",
				MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Comment"));
		fr.addButton ("install",MessageUtils.getMessage("ManageModules.Button.Install.Label"),
				"doInstallModule()",MessageUtils.getMessage("ManageModules.Button.Install.Comment"));
		fr.manage ();
	}


	/**
	 * Install a course module into the class configuration.
	 */

	private void doInstallModule () {
		// The manifest is parsed again from the persisted archive, not from the preview form, so
		// the form supplies only the user's checkbox choices.
		ZipUnpacker zunpack = (ZipUnpacker) Server.restore (cgi.getProperty ("uploadKey"),false);
		DeploymentDescriptor manifest;

		try {
			manifest = new DeploymentDescriptor (zunpack.getEntry ("manifest.xml"));

		} catch (DeploymentDescriptorException e) {
			die (new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.LoadingCourseModule"))).append(e.getMessage()).toString());
			return;
		} // end if

		deployQuestionBanks (zunpack, manifest);
		deployAssignments (zunpack, manifest);
		deployWebFolders (zunpack, manifest);

		try {
			getClassConf().addDeploymentDescriptor (manifest);

		} catch (IOException e) {
			die (MessageUtils.getMessage("ManageModules.Error.StoringManifestFile"));
		} // end try

		doDisplay ();
	}


	/**
	 * This map is filled by deployQuestionBanks and cleared at the start of each install.
	 */
	private Map<String,BankDef> questionMap = new HashMap<String,BankDef>();

	private void deployQuestionBanks (ZipUnpacker zunpack, DeploymentDescriptor manifest) {
		DeploymentDescriptor.Resource [] qbanks = manifest.getQuestionBanks();

		// questionMap is keyed by bank name and maps each topic to its question database ids. It
		// must be complete before deployAssignments, which passes it to Assignment.loadFrom.
		// doInstallModule therefore deploys banks before assignments.
		questionMap.clear();

		// The checkbox names come from the preview page built by doLoadModule with module number
		// 0, so bank i is "qb_0_<i>". An unchecked bank is removed from the manifest, so the
		// stored descriptor lists only what was installed.
		for (int i=qbanks.length-1; i>=0; i--) {
			DeploymentDescriptor.Resource res = qbanks[i];
			
			if (cgi.getProperty ("qb_0_"+i) == null) {
				manifest.remove (res);
				continue;
			}

			InputStream in = zunpack.getEntry (res.getURI().toString());

			dieIfNull (in,new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.MissingQBFIle"))).append(res.getName()).toString());

			Pattern [] patts = { Pattern.compile (BASE_URI_IDENTIFIER) };
			// Every occurrence of BASE_URI_IDENTIFIER in the bank file is replaced with this
			// class's public html URL while it is read.
			String replText = getClassConf().getPublicHtmlURL().toString();

			in = FileUtilities.getSubstitutingInputStream (in,patts,replText);

			try {
				// The wrapper ignores close(), so a reader that closes its input leaves the zip
				// entry stream open.
				Test theTest = new Test (new UnclosableInputStream (in),
						getClassConf(), res.getName());
				ClassDTO classDTO = getClassConf().getClassDTO();
				getClassConf().setTestbank(res.getName(), theTest,
						new ImportBean(ImportBean.GROUPING.USE_TOPIC, classDTO));

				List <TopicDef> topicList = new ArrayList <TopicDef> ();

				for (Topic topic:theTest.getTopics()) {
					List <Long> questionList = new ArrayList <Long> ();

					for (int questionIndex=0; questionIndex<topic.size(); questionIndex++) {
						Question question = topic.question (questionIndex);

						questionList.add (Long.valueOf(question.getDbId()));
					} // end for

					topicList.add (new TopicDef (questionList));
				} // end for

				questionMap.put (res.getName(),new BankDef (topicList));

			} catch (Exception e) {
				die (new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.LoadingQB"))).append(res.getName()).append(":\n\n").append(e.getMessage()).toString());
			} // end try
		} // end for
		
		try {
			//rebuild the question group manager after deployment
			QuestionGroupManager groupManager = (QuestionGroupManager) getSession().getAttribute("group.manager");
			// The group manager is held in the session, if present, and is rebuilt so it reflects
			// the newly created banks. Any failure here is ignored and the install continues.
			if(groupManager != null) {
				groupManager.rebuild();
			}
		} catch (Exception e) {
			//don't die on it.
		}

	} // end method


	private void deployAssignments (ZipUnpacker zunpack, DeploymentDescriptor manifest) {
		ArrayList<Assignment> newAssignments = new ArrayList<Assignment>();
		DeploymentDescriptor.Resource [] assigns = manifest.getAssignments();
		ClassConf cc = getClassConf();

		for (int i=assigns.length-1; i>=0; i--) {
			DeploymentDescriptor.Resource res = assigns[i];
			
			if (cgi.getProperty ("as_0_"+i) == null) {
				manifest.remove (res);
				continue;
			}


			InputStream in = zunpack.getEntry (res.getURI().getPath());

			dieIfNull (in,new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.MissingAssignmentsDescriptor"))).append(res.getName()).toString());

			try {
				Pattern [] patts = { Pattern.compile (BASE_URI_IDENTIFIER) };
				String replText = cc.getPublicHtmlURL().toString();

				in = FileUtilities.getSubstitutingInputStream (in,patts,replText);

				ConfigReader cf = new ConfigReader (new UnclosableInputStream (in));
				String resName = res.getName();
				Assignment asgn = Assignment.loadFrom (cc.getClassDTO(),null,cf.getNoGroup(),questionMap);
				asgn.setName (resName);
				
				popupWarningIfAssignmentBroken (asgn);

				synchronized (cc) {
					try {
						// A positive content id means the assignment already exists here, so it is
						// updated; otherwise it is added. If the save throws, the assignment is
						// removed from the manifest and the install stops with an error.
						if (asgn.getContentId() > 0) {
							cc.updateAssignment (asgn,true);
						} else {
							cc.addAssignment (asgn,true);
						} //end if
						
						newAssignments.add(asgn);
					} catch (ClassConf.AssignmentSaveException e) {
						manifest.remove (res);
						die (new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.LoadingCourseModule"))).append(resName).append(": ").append(e.getMessage()).toString());
					} // end try
				} // end synchronized

			} catch (IOException e) {
				e.printStackTrace ();
				die (new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.ScanningAssignmentDescriptors"))).append(res.getName()).toString());
			} // end try
		} // end for
		
		// Prerequisite policies are updated only after every assignment in the module is saved, so
		// a prerequisite can name an assignment installed later in the same pass.
		for(Assignment newAssignment:newAssignments)
			cc.updateAdvancedPolicyFromPrerequ(newAssignment);

	}


	private void popupWarningIfAssignmentBroken (Assignment asgn) {
	}


	private void deployWebFolders (ZipUnpacker zunpack, DeploymentDescriptor manifest) {
		DeploymentDescriptor.Resource [] folders = manifest.getWebFolders();
		getClassConf();
		getClassConf().getPublicHtmlDir();
		Enumeration e = zunpack.getEntries();

		while (e.hasMoreElements()) {
			String webfile = e.nextElement().toString();

			// Each archive entry is tested against every folder. An entry is extracted when its
			// path equals the folder's URI path or lies below it. Unchecked folders ("wf_0_<i>") are removed
			// from the manifest.
			for (int i=folders.length-1; i>=0; i--) {
				DeploymentDescriptor.Resource res = folders[i];
				
				if (cgi.getProperty ("wf_0_"+i) == null) {
					manifest.remove (res);
					continue;
				}

				String folderPath = res.getURI().getPath();

				if (webfile.equals (folderPath) || webfile.startsWith (folderPath.endsWith ("/") ? folderPath : folderPath + "/")) {
					try {
						// getWebFolder throws for entry paths that do not start with "web_folders"
						// or that resolve outside the public html directory. Either case is
						// reported through die.
						File target = getWebFolder (getClassConf(),new URI (null,null,webfile,null,null));

						zunpack.extractTo (target,webfile);
					} catch (Exception ex) {
						die (new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.UnpackingWebResource"))).append(webfile).append(" --- ").append(ex.getMessage()).toString());
					} // end try
				} // end if
			} // end for
		} // end while
	}


	/**
	 * Raise an alert (and thereby abort execution) if an object is null.
	 * @param x object to be tested
	 * @param message message to be displayed if x == null.
	 */

	private void dieIfNull (Object x, String message) {

		if (x == null) {
			die (message);
		} // end if
	}


	private void doRemoveModule () {
		ClassConf cc = getClassConf();
		DeploymentDescriptor[] list = cc.getDeploymentDescriptors();

		for (int k=0; k<list.length; k++) {
			DeploymentDescriptor dd = list[k];
			// The "mod_<k>" checkbox selects every resource of module k. Otherwise the per-item
			// names "qb_", "as_" and "wf_" plus "<k>_<i>" come from the table built by
			// doViewModule.
			boolean selectAll = cgi.containsKey ("mod_"+k);
			DeploymentDescriptor.Resource [] qbanks = dd.getQuestionBanks();

			for (int i=0; i<qbanks.length; i++) {
				
				if (selectAll || cgi.containsKey ("qb_" + k + "_" + i)) {
					DeploymentDescriptor.Resource res = qbanks[i];
					
					try {
						// A resource with an internal id is deleted by id. One without an id is
						// deleted by name within this class. A failed deletion is only printed,
						// and the resource is still removed from the descriptor.
						if(res.getId() != 0) {
							ServiceFactory.questionGroupService().deleteGroupById(res.getId(), cc.getClassDTO().getCid());
						}
						else {
							ServiceFactory.questionGroupService().deleteGroupByName(res.getName(), cc.getClassDTO().getCid());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					dd.remove (res);
				} // end if
			} // end for

			DeploymentDescriptor.Resource [] asgns = dd.getAssignments();

			for (int i=0; i<asgns.length; i++) {
				
				if (selectAll || cgi.containsKey ("as_" + k + "_" + i)) {
					DeploymentDescriptor.Resource res = asgns[i];
					Assignment assignment = null;
					if (res.getId() != 0) {
						assignment = getClassConf().getAssignmentByAssignmentClassId(res.getId());
					}
					else {
						assignment = getClassConf().getAssignmentByName(res.getName());
					}
					
					if (assignment != null) {
						try {
							cc.removeAssignment(assignment.getAssignmentDTO(), true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					dd.remove (res);
				} // end if
			} // end for

			DeploymentDescriptor.Resource [] wfs = dd.getWebFolders();

			for (int i=0; i<wfs.length; i++) {
				
				if (selectAll || cgi.containsKey ("wf_" + k + "_" + i)) {
					dd.remove (wfs[i]);

					try {
						deleteWebFolder (getWebFolder (getClassConf(),wfs[i].getURI()));
					} catch (IOException e) {
						die (new StringBuilder(String.valueOf(MessageUtils.getMessage("ManageModules.Error.UnableToDelete"))).append(wfs[i].getURI()).toString());
					} // end try
				} // end if
			} // end for

			// A descriptor left with no resources is dropped. Otherwise the reduced list is saved,
			// and a failed save is reported.
			if (dd.isEmpty()) {
				cc.removeDeploymentDescriptor (dd);

			} else { // end if
				try {
					dd.save ();
				} catch (IOException e) {
					die (MessageUtils.getMessage("ManageModules.Error.StoringManifestFile"));
				} // end try
			} // end if
		} // end for

		doDisplay ();
	}


	private void deleteWebFolder (File f) {

		// Children are deleted first because File.delete fails on a non-empty directory. A
		// directory is removed only when it lies strictly inside the public html directory, so the
		// directory itself is kept.
		if (f.isDirectory()) {
			File [] list = f.listFiles();

			for (int i=0; i<list.length; i++) {
				deleteWebFolder (list[i]);
			} // end for

			try {
				String a = getClassConf().getPublicHtmlDir().getCanonicalPath();
				String b = f.getCanonicalPath();

				if (b.startsWith(a) && !b.equals(a)) {
					f.delete();
				} // end if

			} catch (IOException e) {
			} // end try

		} else { // end if
			f.delete();
		} // end if
	}


	private void doRemoveManifest () {
		ClassConf cc = getClassConf();
		DeploymentDescriptor[] list = cc.getDeploymentDescriptors();

		for (int k=0; k<list.length; k++) {
			// Only the listing is removed. The installed banks, assignments and web folders stay
			// in the class.
			if (cgi.containsKey ("mod_" + k)) {
				cc.removeDeploymentDescriptor (list[k]);
			} // end if
		} // end for

		doDisplay ();
	}


	private void doSaveModule () {
		StringBuffer sb = new StringBuffer();
		String stem = "";
		String root1 = getClassConf().getPublicHtmlURL().toString();
		// The second option is the public html URL with the server URL prefix cut off, which
		// assumes the first starts with the server URL.
		String root2 = root1.substring (getServerURL().toString().length());
		List <LabelValueBean> options = new ArrayList <LabelValueBean> ();

		options.add (new LabelValueBean (root1,root1));
		options.add (new LabelValueBean (root2,root2));
		appendStringOptions (sb,options);
		cgi.put ("rootURLs",sb.toString());

		ClassConf cc = getClassConf();
		DeploymentDescriptor [] list = cc.getDeploymentDescriptors();

		// Only the first selected module is exported. Its index is passed on in the hidden "mod"
		// field.
		for (int i=0; i<list.length; i++) {
			if (cgi.containsKey ("mod_" + i)) {
				hide ("mod",""+i);
				fr.setContent (SAVE);
				fr.addCrumb ("course_modules_save");
				fr.setModuleTitle (MessageUtils.getMessage("ManageModules.ModuleTitle.ExportModule"));
				fr.addButton ("cancel",MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Label"),"doAction('cancel')",
						MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Comment"));
				fr.addButton ("ok",MessageUtils.getMessage("ManageModules.Button.DownloadSavedModule.Label"),
						"doSaveModule2()",MessageUtils.getMessage("ManageModules.Button.DownloadSavedModule.Comment"));
				fr.manage ();
				return;
			} // end if
		} // end for

		die (MessageUtils.getMessage("ManageModules.Error.NoInstalledCMSelected"));
	}


	private void doSaveModule2 () {
		DeploymentDescriptor ddSelected;

		try {
			ClassConf cc = getClassConf();
			DeploymentDescriptor[] list = cc.getDeploymentDescriptors();

			// The index is checked here so that a missing or out-of-range "mod" fails before the
			// export starts.
			ddSelected = list[Integer.parseInt (cgi.getProperty ("mod"))];

		} catch (Exception e) {
			die (MessageUtils.getMessage("ManageModules.Error.NoInstalledCMSelected"));
			return;
		} // end try

		// rootURLs and mod are kept as hidden fields because doCreateModule reads both again.
		hide ("rootURLs");
		hide ("mod");
		doCreateModule ();
	}


	public static String getDownloadFileName (String moduleName, String ext, String deflt) {
		StringBuffer sb = new StringBuffer();
		StringTokenizer stz = new StringTokenizer (moduleName);

		// The name is built from up to 8 letters or digits taken across at most four words. For
		// example, "Intro to Calculus" gives "Int" + "To" + "Ca" and then "IntToCa.zip". Words
		// past the fourth are ignored.
		switch (stz.countTokens()) {
			case 0:
				break;

			case 1:
				sb.append (selectChars(stz.nextToken(),8));
				break;

			case 2:
				sb.append (selectChars(stz.nextToken(),4));
				sb.append (selectChars(stz.nextToken(),4));
				break;

			case 3:
				sb.append (selectChars(stz.nextToken(),3));
				sb.append (selectChars(stz.nextToken(),3));
				sb.append (selectChars(stz.nextToken(),2));
				break;

			default:
				sb.append (selectChars(stz.nextToken(),2));
				sb.append (selectChars(stz.nextToken(),2));
				sb.append (selectChars(stz.nextToken(),2));
				sb.append (selectChars(stz.nextToken(),2));
				break;
		} // end switch

		// A name that is empty, blank or all punctuation falls back to deflt, such as
		// "edumod.zip".
		if (sb.length() == 0) {
			sb.append (deflt);
		} // end if

		sb.append (".").append (ext);
		return sb.toString();
	}


	private static String selectChars (String s, int n) {
		StringBuffer sb = new StringBuffer();

		// The limit n counts skipped characters too, so selectChars("a-b", 3) gives "Ab". The
		// first kept character is upper case and the rest lower case.
		for (int i=0; i<n && i<s.length(); i++) {
			char c = s.charAt (i);

			if (!Character.isLetter (c) && !Character.isDigit (c)) {
				continue;
			} // end if

			if (sb.length() == 0) {
				sb.append (Character.toUpperCase (c));

			} else {
				sb.append (Character.toLowerCase (c));
			} // end if
		} // end for

		return sb.toString();
	}


	/**
	 * start a thread to create a .zip file for the module
	 */

	private void doCreateModule () {
		ClassConf cc = getClassConf();

		try {
			DeploymentDescriptor [] list = cc.getDeploymentDescriptors();
			DeploymentDescriptor ddSelected = list[Integer.parseInt (cgi.getProperty ("mod"))];
			String moduleName = getDownloadFileName (ddSelected.getName(),"zip","edumod");
			File module = new File (cc.getHomeDir(),moduleName);

			String [] rootURLs = cgi.getMultipartProperty ("rootURLs");
			CreateModule cm = new CreateModule (cc,module,ddSelected);
			cm.setModuleName (moduleName);
			cm.setRootURLs (rootURLs);
			// The running export is stored in the session under "save.module", and the monitor
			// page opened below works from that session.
			getSession().setAttribute ("save.module",cm);

			new Thread (cm).start();
			// actionID is cleared so the monitor page starts at its default action instead of
			// repeating this one.
			cgi.put ("actionID","");
			cgi.put ("modulePath",module.getAbsolutePath());
			run (MonitorModuleProcessing.class);

		} catch (Exception e) {
			die (MessageUtils.getMessage("ManageModules.Error.NoInstalledCMSelected"));
		} // end try
	}


	private void doViewModule () {
		StringBuffer  sb = new StringBuffer();
		DeploymentDescriptor [] list = getClassConf().getDeploymentDescriptors();

		for (int i=0; i<list.length; i++) {
			if (cgi.containsKey ("mod_" + i)) {
				DeploymentDescriptor dd = list[i];

				sb.append ("<H2 ALIGN=\"center\">").append (escapeHtml (dd.getName())).append ("</H2>\n");
				appendDeploymentDescriptorAsTable (sb,i,dd,true);
			} // end if
		} // end for

		cgi.put ("table rows",sb.toString());
		fr.setContent (DETAILS);
		fr.addCrumb ("course_modules_view");
		fr.setModuleTitle (MessageUtils.getMessage("ManageModules.ModuleTitle.ViewModule"));
		fr.addButton ("cancel",MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Label"),"doAction('cancel')",MessageUtils.getMessage("ManageModules.Button.BackToCMPage.Comment"));
		fr.addButton ("delete",MessageUtils.getMessage("ManageModules.Button.RemoveSelectedCourseComponents.Label"),"doRemoveModule()",
				MessageUtils.getMessage("ManageModules.Button.RemoveSelectedCourseComponents.Comment"));
		fr.manage ();
	}


	private void doDisplay () {
		StringBuffer sb = new StringBuffer();
		DeploymentDescriptor [] list = getClassConf().getDeploymentDescriptors();

		if (list.length != 0) {
			for (int i=0; i<list.length; i++) {
				DeploymentDescriptor dd = list[i];

				sb.append ("<TR VALIGN=\"top\">\n");
				sb.append ("<TD>");
				// "mod_<i>" is the position in getDeploymentDescriptors(). The remove, save and
				// view actions index that same array, so its order must not change between
				// requests.
				sb.append ("<INPUT TYPE=\"CHECKBOX\" NAME=\"mod_").append (i).append ("\" VALUE=\"").append (i).append ("\">");
				sb.append ("</TD>\n");

				sb.append ("<TD>").append (escapeHtml (dd.getName())).append ("&nbsp;</TD>\n");
				sb.append ("<TD>").append (escapeHtml (dd.getDescription())).append ("&nbsp;</TD>\n");
				sb.append ("</TR>\n");
			} // end for

		} else {
			sb.append ("<TR><TD COLSPAN=\"3\"><I>")
				.append (MessageUtils.getMessage("ManageModules.Error.NoCMInstalled"))
				.append ("</I></TD></TR>\n");
		} // end if

		cgi.put ("deployed modules list",sb.toString());
		fr.setContent (LIST);
		fr.addCrumb ("course_modules");
		fr.addButton ("create",MessageUtils.getMessage("ManageModules.Button.CreateNewCM.Label"),
				"doAddModule()",MessageUtils.getMessage("ManageModules.Button.CreateNewCM.Comment"));
		fr.addButton ("viewdetails",MessageUtils.getMessage("ManageModules.Button.ViewDetails.Label"),"doViewModule()",
				MessageUtils.getMessage("ManageModules.Button.ViewDetails.Comment"));
		fr.addButton ("upload",MessageUtils.getMessage("ManageModules.Button.ImportInstallCM.Label"),
				"doUploadModule()",MessageUtils.getMessage("ManageModules.Button.ImportInstallCM.Comment"));
		fr.addButton ("export",MessageUtils.getMessage("ManageModules.Button.ExportCM.Label"),"doSaveModule()",MessageUtils.getMessage("ManageModules.Button.ExportCM.Comment"));
		fr.addButton ("delete",MessageUtils.getMessage("ManageModules.Button.RemoveSelectedCMListing.Label"),
				"doRemoveManifest()",MessageUtils.getMessage("ManageModules.Button.RemoveSelectedCMListing.Comment"));
		fr.manage ();
	}


	/**
	 * Appends a table listing the question banks, assignments and web folders of a module.
	 */
	
	private void appendDeploymentDescriptorAsTable (StringBuffer sb, int k, DeploymentDescriptor dd, boolean filterLockedResources) {
		ClassConf cc = getClassConf();
	
		sb.append ("<TABLE BORDER=\"1\" WIDTH=\"75%\" ALIGN=\"center\">\n");
	
		// The prefixes "qb_<k>", "as_<k>" and "wf_<k>" give the checkbox names that
		// deployQuestionBanks, deployAssignments, deployWebFolders and doRemoveModule read back.
		appendResourceListAsRows (sb,"qb_"+k,
			MessageUtils.getMessage("ManageModules.QuestionBanks"),
			dd.getQuestionBanks(),cc.getQuestionGroupBeans(),RESOURCE_TYPE.QUESTION_BANK, filterLockedResources);
	
		appendResourceListAsRows (sb,"as_"+k,
			MessageUtils.getMessage("ManageModules.Assignments"),
			dd.getAssignments(),cc.getLocalAssignmentBeans(),RESOURCE_TYPE.ASSIGNMENT, filterLockedResources);
	
		appendResourceListAsRows (sb,"wf_"+k,
			MessageUtils.getMessage("ManageModules.WebFolders"),
			dd.getWebFolders(),getWebFolderNames(),RESOURCE_TYPE.WEB_FOLDER, filterLockedResources);
	
		sb.append ("</TABLE>\n\n");
	}


	private void appendResourceListAsRows (StringBuffer sb,
			String cbxName, String name, DeploymentDescriptor.Resource [] list, List <LabelValueBean> installedNames,
			RESOURCE_TYPE type, boolean filterLockedResources) {

			if (list.length > 0) {
			sb.append ("<TR><TD COLSPAN=\"3\" BGCOLOR=\"#cccccc\"><B>").append (name).append ("</B></TD></TR>\n");
			sb.append ("<TR><TD><INPUT TYPE=\"CHECKBOX\" ONCLICK=\"selectAll('").append (cbxName).append ("', this.checked)\"></TD>");
			sb.append ("<TH>Name</TH><TH>").append (MessageUtils.getMessage("ManageModules.Description")).append ("</TH></TR>\n");

			for (int i=0; i<list.length; i++) {
				appendResourceAsRow (sb,cbxName+"_"+i,list[i],installedNames,type, filterLockedResources);
			} // end for
		} // end if
	}


	/**
	 * print a row of resource details
	 * @param sb where the detail is printed
	 * @param cbxName name of the row's checkbox
	 * @param r resource description
	 * @param installedNames resources installed on this class
	 * @param type QUESTION_BANK, ASSIGNMENT, or WEB_FOLDER
	 * @param filterLockedResources whether locked resources get no checkbox
	 */

	private void appendResourceAsRow (StringBuffer sb,
			String cbxName, DeploymentDescriptor.Resource r, List <LabelValueBean> installedNames,
			RESOURCE_TYPE type, boolean filterLockedResources) {
			String name = r.getName();
			long id = r.getId();
			String rowCSS = "uninstalled";
			boolean checkBox = false;

			if (name != null) {
				// On the import preview, every named resource gets a checkbox. It is marked
				// "installed" when a resource with the same id, or with the same name if it has no
				// id, already exists in this class. On the details page, only unlocked resources
				// get a checkbox.
				if(!filterLockedResources) {
					for (LabelValueBean bean:installedNames) {
						if (id == 0L) {
							if (!name.equals (bean.getLabel())) continue;
							rowCSS = "installed";
							// This flag lets the page template show a notice about resources that
							// are already installed.
							cgi.put ("installed resources","true");
						} else {
							if (id != Long.parseLong(bean.getValue())) continue;
							rowCSS = "installed";
							cgi.put ("installed resources","true");
						}
						break;
					} // end for
					checkBox = true;
				}  else {
                   if (!isResourceLocked (name,id,cbxName,installedNames,type)) {
					rowCSS = "installed";
					cgi.put ("installed resources","true");
					checkBox = true;
                   } //end if
				}//end if
			}//end if
			
			sb.append ("<TR VALIGN=\"top\" class=\"").append (rowCSS).append ("\">\n");
			sb.append ("<TD>");
			
			if(checkBox) {
				sb.append ("<INPUT TYPE=\"CHECKBOX\" NAME=\"").append (cbxName).append ("\" VALUE=\"true\">");
			}  else {
				sb.append ("&nbsp;");
			}

			sb.append ("</TD>\n");
			appendCell (sb,name,"(<I>" + MessageUtils.getMessage("ManageModules.NoName") + "</I>)");
			appendCell (sb,r.getDescription(),"&nbsp;");
			sb.append ("</TR>\n");
	}


	/**
	 * <p>return true if the resource may not be selected: it is unnamed or not installed on this class,
	 * it is used by any module other than the one it is listed in, it is an assignment which is active,
	 * or it is a question bank which has children.</p>
	 *
	 * @param resourceName resource, protecting which display we are concerned with.
	 * @param resourceId internal id of the resource, or 0 if it has none.
	 * @param cbxName must be of the form xx_yy_zz, where xx is the resource type; yy is the number of the
	 * module which contains resourceName; and zz is the index of the item called resourceName in its type
	 * list w/in module yy.  This is used to discover which DeploymentDescriptor broadcast
	 * <tt>resourceName</tt>.
	 * @param installedNames resource names which are installed on this class.
	 * @param type question-bank, assignment, or web-folder.
	 * @return true if the resource is locked
	 */

	private boolean isResourceLocked (String resourceName,
			long resourceId, String cbxName, List <LabelValueBean> installedNames, RESOURCE_TYPE type) {
		boolean locked = false;

		if (resourceName == null) {
			return true;
		} // end if

		boolean installed = false;
		for(LabelValueBean bean:installedNames) {
			if(resourceId == 0L) {
				if(!resourceName.equals(bean.getLabel())) continue;
				installed = true;
			} else {
				if(resourceId != Long.parseLong(bean.getValue())) continue;
				installed = true;
			}
			break;
		}
		if(!installed) { //we ignore resources that don't exist.
			return true;
		}
		
		// cbxName looks like "qb_2_5". The text between the first and last underscore, here "2",
		// is the number of the module listing the resource. If it is not a number, the resource
		// counts as locked.
		int first = cbxName.indexOf ("_");
		int last = cbxName.lastIndexOf ("_");
		String modString = cbxName.substring (first+1,last);
		int mod = -1;

		try {
			mod = Integer.valueOf (modString);
		} catch (Exception e) {
			return true;
		} // end try

		DeploymentDescriptor [] list = getClassConf().getDeploymentDescriptors();

		for (int i=0; i<list.length; i++) {
			// The module that lists the resource is skipped. Sharing the resource with any other
			// module locks it.
			if (mod != i) {
				locked = moduleContainsResource (resourceName,resourceId,list[i],type);
			} // end if

			if (locked) {
				return true;
			} // end if
		} // end for


		if(type == RESOURCE_TYPE.ASSIGNMENT) {
			Assignment a;
			if(resourceId != 0) {
				a = getClassConf().getAssignmentByAssignmentClassId(resourceId);
			} else {
				a = getClassConf().getAssignmentByName(resourceName);
			}
			if(a != null) {
				// An assignment with a positive active counter cannot be selected for removal.
				int activeCount = a.getActiveCounter();
				if(activeCount > 0) {
					return true;
				}
			}
		}

		
		if(type == RESOURCE_TYPE.QUESTION_BANK) {
			int childrenCount = 0;
			try {
				if(resourceId != 0) {
					childrenCount = ServiceFactory.questionGroupService().getChildrenCountByParentId(resourceId);
				} else {
					QuestionGroupDTO group = ServiceFactory.questionGroupService().getGroupByName(resourceName, getClassConf().getClassDTO().getCid());
					if(group != null) {
						// A question bank with child groups is locked. A failed lookup also locks
						// the bank rather than offering it for deletion.
						childrenCount = ServiceFactory.questionGroupService().getChildrenCountByParentId(group.getId());
					}
				}
			} catch (Exception e) {
				return true;
			}
			if(childrenCount > 0) {
				return true;
			}
		}
		
		return locked;
	}


	/**
	 * @param resourceName name of the resource
	 * @param resourceId internal id of the resource, or 0 if it has none
	 * @param dd module to search
	 * @param type kind of resource
	 * @return true if the module contains the resource
	 */

	private boolean moduleContainsResource (String resourceName, long resourceId, DeploymentDescriptor dd, RESOURCE_TYPE type) {
		boolean contained = false;
		DeploymentDescriptor.Resource [] list;

	  switch (type) {
		case QUESTION_BANK:
			list = dd.getQuestionBanks();
			break;

		case ASSIGNMENT:
			list = dd.getAssignments();
			break;

		case WEB_FOLDER:
			list = dd.getWebFolders();
			break;

		default:
			list = new DeploymentDescriptor.Resource [0];
			break;
	  } // end switch

		// Uniqueness is by internal Id, if present.

		for (int i=0; i<list.length; i++) {
			DeploymentDescriptor.Resource r = list[i];

			String name = r.getName();
			long id = r.getId();

			// When both ids are non-zero, resources match by id; otherwise they match by name.
			if ((id == 0 || resourceId == 0) ? resourceName.equals (name) : id == resourceId) {
				return true;
			} // end if
		} // end for

		return contained;
	}


	private void appendCell (StringBuffer sb, String value, String defVal) {

		// A null or blank value shows defVal. defVal is not escaped because it may contain markup.
		if (value == null || value.trim().length() == 0) {
			sb.append ("<TD>").append (defVal).append ("</TD>\n");
		} else {
			sb.append ("<TD>").append (escapeHtml (value)).append ("</TD>\n");
		} // end if
	}


	/**
	 * A null input returns null. The five characters & < > " and ' are replaced by entities.
	 */
	private static String escapeHtml (String s) {
		if (s == null) {
			return null;
		} // end if

		StringBuilder out = new StringBuilder (s.length());

		for (int i=0; i<s.length(); i++) {
			char c = s.charAt (i);

			switch (c) {
				case '&': out.append ("&amp;"); break;
				case '<': out.append ("&lt;"); break;
				case '>': out.append ("&gt;"); break;
				case '"': out.append ("&quot;"); break;
				case '\'': out.append ("&#39;"); break;
				default: out.append (c); break;
			} // end switch
		} // end for

		return out.toString();
	}


	/**
	 * Used as a constant to distinguish among various kinds of deployment resources.
	 */

	private static enum RESOURCE_TYPE {
		QUESTION_BANK,ASSIGNMENT,WEB_FOLDER
	}


	/**
	 * close() only flushes, so the wrapped stream stays open for further writing. Flush errors on
	 * close are ignored.
	 */
	static class UnclosableOutputStream extends OutputStream {
		private OutputStream out;


		UnclosableOutputStream (OutputStream out) {
			this.out = out;
		}


		public void close () {

			try {
				out.flush();
			} catch (IOException e) {
			} // end try
		} // end method


		public void flush () throws IOException {
			out.flush ();
		}


		public void write (byte [] b) throws IOException {
			out.write (b);
		}


		public void write (byte [] b, int off, int len) throws IOException {
			out.write (b,off,len);
		}


		public void write (int b) throws IOException {
			out.write (b);
		}
	}


	/**
	 * Only read() is forwarded, so bulk reads go byte by byte through InputStream's default
	 * methods. close() does nothing.
	 */
	static class UnclosableInputStream extends InputStream {
		private InputStream in;


		UnclosableInputStream (InputStream in) {
			this.in = in;
		}


		public int read () throws IOException {
			return in.read();
		}


		public void close () {
		}
	}


    /**
     * Holds the Question ids for each Topic in a QuestionBank
     */
    public static class TopicDef {
            List<Long> questions;

            public TopicDef(List<Long> questions) {
            	setQuestions(questions);
            }

            public int getQuestionIndex(Long questionId) {
            	return questions.indexOf(questionId);
            }

			public List<Long> getQuestions() {
				return questions;
			}

			public void setQuestions(List<Long> questions) {
				this.questions = questions;
			}
			
            public Long getQuestion(int index) {
            	return questions.get(index);
            }

    }


    /**
     * Hold the Topic definitions in a QuestionBank
     */
    
    public static class BankDef {

            List<TopicDef> topics;

            public BankDef(List<TopicDef> topics) {
            	this.topics = topics;
            }

            public List<TopicDef> getTopics() {
            	return topics;
            }

            public void setTopics(List<TopicDef> topics) {
            	this.topics = topics;
            }

            public TopicDef getTopic(int index) {
            	return topics.get(index);
            }

    }
} // end class
