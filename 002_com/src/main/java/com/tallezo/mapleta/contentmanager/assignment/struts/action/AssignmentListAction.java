/*
 * Struts dispatch action for the assignment list of the class in the current request. Each handler
 * takes the assignment id or positions from AssignmentListForm and works on the ClassConf that
 * ActionUtils returns. Copy, visibility, delete and move wrap their change in a ServiceFactory
 * transaction that commits on success and rolls back on failure. Most handlers then reset the form
 * and call showAssignments, which rebuilds the display beans and request attributes for the list
 * page. Add and edit instead put the target id in the session and forward to the editor, and print
 * and summary forward to their own views.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.action;

import adminapps.IntegrityManager;

import com.tallezo.mapleta.contentmanager.assignment.bean.AssignmentBean;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentListForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.AssignmentSummary;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.AnswerSheet;
import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.util.MessageResources;

public class AssignmentListAction extends DispatchAction
{

	/**
	 * Stored as the showSynchronize attribute when the parent class has assignments.
	 */
	private static final String STRING_TRUE = "true";

	private static final String STRING_COPY_OF = "Copy of ";
    private static final String STRING_OF = ") of ";
    private static final String STRING_COPY = "Copy(";
    /**
     * Case-insensitive once compiled below; matches "Copy of X" and "Copy(3) of X", and group 2
     * captures the root name X.
     */
    private static final String PATTERN_COPY_ASSIGNMENT = "^copy(\\(\\d+\\))?\\sof\\s(.*)";
	
	/**
	 * Set as the action ID by the default handler.
	 */
	public static final String ACTION_SHOW_ASSIGNMENTS = "showAssignments";

    private static final String REQUEST_ATTRIBUTE_SHOW_SYNCHRONIZE = "showSynchronize";

    private static final String REQUEST_ATTRIBUTE_ASSIGNMENT_INDEXES = "assignmentIndexes";

	private static final String REQUEST_ATTRIBUTE_ASSIGNMENT_LIST = "assignmentList";

    private static final String REQUEST_ATTRIBUTE_ASSIGNMENT_SUMMARY = "assignmentSummary";

	/**
	 * Forward names looked up through the mapping, so they must match the forward names configured
	 * for this action.
	 */
	public static final String FORWARD_ASSIGNMENT_LIST = "assignementList";
    public static final String FORWARD_ASSIGNMENT_SUMMARY = "assignementSummary";
    public static final String FORWARD_ASSIGNMENT_EDIT = "assignementEdit";
    public static final String FORWARD_ASSIGNMENT_PRINT = "assignmentPrint";
	
    /**
     * Bundle key that getTAResources uses for the list's localized messages.
     */
    public static final String MESSAGE_BUNDLE_KEY = "contentmanager.assignment";


	/**
	 * The default handler of the action. Shows the list of
	 * assignments in a class.
	 */
	@Override
    protected ActionForward unspecified(final ActionMapping mapping,
                                        final ActionForm form,
                                        final HttpServletRequest request,
                                        final HttpServletResponse response) throws Exception
	{
        ( (AssignmentListForm) form ).setActionID(ACTION_SHOW_ASSIGNMENTS);

        // The default handler only records the action ID and then renders the list like
        // showAssignments.
        return showAssignments(mapping, form, request, response);
	}

    /**
     * The show assignments handler of the action. Shows the list of
     * assignments in a class.
     */
    public ActionForward showAssignments(final ActionMapping mapping,
                                         final ActionForm form,
                                         final HttpServletRequest request,
                                         final HttpServletResponse response) throws Exception
    {
        final ClassConf classConf = ActionUtils.getClassConf(request);

        final List<Assignment> assignments = new ArrayList<Assignment>();
        // The class fills the supplied list, and its order sets both the bean order and the
        // indexes.
        classConf.getAssignments(assignments);

        final ArrayList<AssignmentBean> assignmentList = new ArrayList<AssignmentBean>();
        // Holds 0, 1, 2 … in step with assignmentList, one per bean.
        final ArrayList<Integer> assignmentIndexes = new ArrayList<Integer>(assignments.size());

        int index = 0;
        for (final Assignment assignment : assignments)
        {
            final AssignmentBean assignmentBean = new AssignmentBean();

            String name = assignment.getName();
            if(name == null)
            {
                // An assignment with no name shows a localized placeholder instead of null.
                name = getTAResources(request).getMessage("AssignmentList.AssignmentName.NoName");
            }
            final Date start = assignment.getStart();
            final Date end = assignment.getEnd();
            final Date lastSaved = assignment.getLastModified();
            // Start and end show as date, a space and time; last saved shows the date only; any
            // null date becomes an empty string.
            final String startString = (start == null) ? ""
                                            : (SystemConf.getDate(start) + " " + SystemConf.getTime(start));
            final String endString = (end == null) ? ""
                                            : (SystemConf.getDate(end) + " " + SystemConf.getTime(end));
            final String lastSavedString = (lastSaved == null) ? "" : SystemConf.getDate(lastSaved);
            // "Used" means the assignment appears in this class's gradebook, checked with the
            // current class id.
            final boolean used = assignment.isInClassGradebook(Long.valueOf(classConf.getClassDTO().getCid()));
            final String ownerName = assignment.getAssignmentDTO().getClassDTO().getName();

            assignmentBean.setActiveCounter(assignment.getActiveCounterInClass());
            assignmentBean.setAssignmentId(assignment.getAssignmentClassId());
            assignmentBean.setContentId(assignment.getContentId());
            assignmentBean.setClassName(assignment.getClassName());
            assignmentBean.setEnd(endString);
            assignmentBean.setInherited(classConf.isInheritedAssignment(assignment));
            assignmentBean.setHasParent(assignment.getParent() != null);
            assignmentBean.setLastSaved(lastSavedString);
            assignmentBean.setLocked(assignment.isLocked());
            assignmentBean.setMode(assignment.getModeDescription());
            assignmentBean.setModeOrdinal(assignment.getModeOrdinal());
            assignmentBean.setName(name);
            assignmentBean.setOwnerName(ownerName);
            assignmentBean.setStart(startString);
            assignmentBean.setTotal(assignment.getTotal());
            assignmentBean.setUsed(used);
            assignmentBean.setVisible(assignment.isVisible());

            assignmentList.add(assignmentBean);
            assignmentIndexes.add(index++);
        }

        // Setup the request attributes for the list page.
        if (!assignmentList.isEmpty())
        {
            request.setAttribute(REQUEST_ATTRIBUTE_ASSIGNMENT_LIST, assignmentList);
            request.setAttribute(REQUEST_ATTRIBUTE_ASSIGNMENT_INDEXES, assignmentIndexes);
        }

        // Synchronizing is offered only when a parent class exists and has at least one
        // assignment.
        if (classConf.getParent() != null && classConf.getParent().getAssignmentsSize() > 0)
        {
            request.setAttribute(REQUEST_ATTRIBUTE_SHOW_SYNCHRONIZE, STRING_TRUE);
        }

        return mapping.findForward(FORWARD_ASSIGNMENT_LIST);
    }

	public ActionForward addAssignment(final ActionMapping mapping,
			                           final ActionForm   form,
			                           final HttpServletRequest request,
			                           final HttpServletResponse response)
	throws Exception
	{
		final HttpSession session = ActionUtils.getSession(request);
		// An id of 0 is put in the session for the editor, and any editor form still in the
		// session is removed.
		session.setAttribute("assignmentId", Long.valueOf(0));
		session.removeAttribute("aeActionForm");
		return mapping.findForward(FORWARD_ASSIGNMENT_EDIT);
	}


	public ActionForward editAssignment(final ActionMapping mapping,
			                            final ActionForm form,
			                            final HttpServletRequest request,
			                            final HttpServletResponse response)
	throws Exception
	{
		final AssignmentListForm theForm = (AssignmentListForm) form;
		final long assignmentId = theForm.getAssignmentId();
		
		final HttpSession session = ActionUtils.getSession(request);
		// Beside the chosen id, the session's editor form and cached assignment are cleared.
		session.setAttribute("assignmentId", assignmentId);
		session.removeAttribute("aeActionForm");
		session.removeAttribute("assignment");
		return mapping.findForward(FORWARD_ASSIGNMENT_EDIT);
	}


	public ActionForward copyAssignment(final ActionMapping mapping,
			                            final ActionForm form,
			                            final HttpServletRequest request,
			                            final HttpServletResponse response)
	throws Exception
	{
		final AssignmentListForm theForm = (AssignmentListForm) form;

		final ClassConf classConf = ActionUtils.getClassConf(request);
        final long assignmentClassId = theForm.getAssignmentId();
		// The clone is made for the current class, and the source's index is kept so the copy can
		// be placed after it.
		final Assignment assignment = classConf.getAssignmentByAssignmentClassId(assignmentClassId).cloneForCopy(classConf.getClassDTO());
        int assignmentIndex = classConf.getAssignmentIndexByAssignmentClassId(assignmentClassId);

		
		
		final String curName = assignment.getName();
        
        String rootName,newName;
        Pattern p = Pattern.compile(PATTERN_COPY_ASSIGNMENT, Pattern.CASE_INSENSITIVE);
        
        final Matcher m = p.matcher(curName);
        // With find and the ^ anchor, only a name that begins with the copy prefix is stripped
        // back to its root.
        if (m.find()) {
            // already a copy
            rootName = m.group(2);
        } else {
            // not already a copy
            rootName = curName;
        }
        int num = 0;
        String copy;
        newName = rootName;
        final List<String> assigns = classConf.getAssignmentNames();
        // For example, with root "Quiz" and the names "Quiz" and "Copy of Quiz" taken, the loop
        // tries "Copy of Quiz" and then settles on "Copy(2) of Quiz"; a root that is free is used
        // as is.
        while (assigns.contains(newName))
        {
            num++;
            copy = (num>1) ? STRING_COPY+num+STRING_OF : STRING_COPY_OF;
            newName = copy + rootName;
        }
		
		assignment.setName(newName);
		// The assignment name and its content name are kept the same.
		assignment.setContentName(newName);
        // Clearing the parent leaves the copy with no link to a parent assignment.
        assignment.setParent(null);
		
	    ServiceFactory.beginTransaction();
        try
        {
            // The pre-increment inserts the copy in the slot right after the source assignment.
            classConf.addAssignment(++assignmentIndex, assignment, true);
            ServiceFactory.commitTransaction();
        }
        catch (final Exception e)
        {
            ServiceFactory.rollbackTransaction();
            // The failure is rethrown, wrapped, only after the rollback.
            throw new Exception(e);
        }

		// The form is reset before the list is rebuilt, so the page does not carry over the old
		// selection.
		form.reset(mapping, request);
		return showAssignments(mapping, form, request, response);
	}


	public ActionForward toggleAssignmentVisibility(final ActionMapping mapping,
			                                        final ActionForm form,
			                                        final HttpServletRequest request,
			                                        final HttpServletResponse response)
	throws Exception
	{
		final AssignmentListForm theForm = (AssignmentListForm) form;
		final ActionMessages msgs = new ActionMessages();

		ClassConf classConf = ActionUtils.getClassConf(request);

		final long assignmentClassId = theForm.getAssignmentId();
		final Assignment assignment = classConf.getAssignmentByAssignmentClassId(assignmentClassId);
		
		// The class lock is checked first, then the assignment's own lock, and each failure adds
		// its own error message.
		if (!IntegrityManager.isClassLocked(assignment.getClassName()))
		{
    		boolean visibility = assignment.isVisible();
    		// Only a successful lock() allows the change; the finally block releases the lock
    		// whether the update commits or fails.
    		if(assignment.lock())
    		{
    		    ServiceFactory.beginTransaction();
    		    // The new value is the opposite of the visibility read before the lock was taken.
    		    final boolean newVisibility = !visibility;
    		    try
    		    {
    			    assignment.updateVisibility(newVisibility);
    			    ServiceFactory.commitTransaction();
    			}
    		    catch (final Exception e)
    		    {
    		        ServiceFactory.rollbackTransaction();
    		        throw new Exception(e);
    		    }
    		    finally
    		    {
    		        assignment.unlock();
    		    }
    		}
    		else
    		{
    			msgs.add("org.apache.struts.action.ERROR", new ActionMessage("msg.AssignmentList.AssignmentIsLocked"));
    		}
		}
        else
        {
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage("msg.AssignmentList.ClassIsLocked"));
        }

		// Errors are saved after the reset and before the list is rebuilt, so the list page can
		// show them.
		form.reset(mapping, request);
		saveErrors(request, msgs);
        return showAssignments(mapping, form, request, response);
	}


	public ActionForward deleteAssignment(final ActionMapping mapping,
			                              final ActionForm form,
			                              final HttpServletRequest request,
			                              final HttpServletResponse response)
	throws Exception
	{
		final AssignmentListForm theForm = (AssignmentListForm) form;
		final ActionMessages msgs = new ActionMessages();

        final ClassConf classConf = ActionUtils.getClassConf(request);
        final long assignmentClassId = theForm.getAssignmentId();

        final MessageResources resources = getTAResources(request);
		StringBuffer confirm = new StringBuffer();
		
		// An id of -1 means no assignment was chosen, so the handler only shows an alert and the
		// list.
		if (assignmentClassId == -1)
		{
            ActionUtils.setAlert(request, resources.getMessage("msg.AssignmentList.Delete.ChooseAssignment"));
            return showAssignments(mapping, form, request, response);
 		}

		final Assignment assignment = classConf.getAssignmentByAssignmentClassId(assignmentClassId);

		// Deletion takes two passes: the first builds a confirmation text, and only a confirmed
		// request deletes.
		if (!theForm.isActionConfirmed())
		{
			final Integer activeCounter = assignment.getActiveCounter();
			if (activeCounter.intValue() > 0)
			{
    			// The warnings come before the confirmation; for example, an assignment with 2
    			// active uses that is in the gradebook gets the active warning, the in-use warning
    			// and then the confirmation, joined into one string.
    			confirm.append( resources.getMessage("msg.AssignmentList.Delete.ActiveAssignment", activeCounter) );
			}
			if (assignment.isInClassGradebook())
			{
				confirm.append( resources.getMessage("msg.AssignmentList.Delete.AssignmentInUse") );
			}
    		confirm.append( resources.getMessage("msg.AssignmentList.Delete.Confirm", assignment.getName()) );
    		ActionUtils.setConfirm(request, confirm.toString());
    	}
		else
		{
			// On the confirmed pass the form is reset before deleting.
			form.reset(mapping, request);

			ServiceFactory.beginTransaction();
            try
            {
                classConf.removeAssignment(assignment.getAssignmentDTO(), true);
                ServiceFactory.commitTransaction();
            }
            catch (final ClassConf.AssignmentSaveException ase)
            {
                ServiceFactory.rollbackTransaction();
                // With false, the exception's message is shown as literal text rather than looked
                // up as a resource key.
                msgs.add("org.apache.struts.action.ERROR", new ActionMessage(ase.getMessage(),false));
            }
		}

	    saveErrors(request, msgs);
		return showAssignments(mapping, form, request, response);
	}


	public ActionForward printAssignment(final ActionMapping mapping,
			                             final ActionForm form,
			                             final HttpServletRequest request,
			                             final HttpServletResponse response)
	throws Exception
	{
		final HttpSession session = ActionUtils.getSession(request);
		final AssignmentListForm theForm = (AssignmentListForm) form;

		final ClassConf classConf = ActionUtils.getClassConf(request);
		final long assignmentClassId = theForm.getAssignmentId();
		final Assignment assignment = classConf.getAssignmentByAssignmentClassId(assignmentClassId);
		// The sheet is built from the assignment alone and stored for the print view, and any
		// stored student is removed.
		final AnswerSheet sheet =	new AnswerSheet(assignment, null, null);
		session.setAttribute("sheet2print", sheet);
		session.removeAttribute("student");

		form.reset(mapping, request);
		return mapping.findForward(FORWARD_ASSIGNMENT_PRINT);
	}


	public ActionForward moveAssignment(final ActionMapping mapping,
			                            final ActionForm form,
			                            final HttpServletRequest request,
			                            final HttpServletResponse response)
	throws Exception
	{
		final AssignmentListForm theForm = (AssignmentListForm) form;
		final ActionMessages msgs = new ActionMessages();

        ServiceFactory.beginTransaction();
        try
        {
            // The move runs on the form's from and to positions inside a transaction; a save
            // failure rolls back and becomes an error message.
            ActionUtils.getClassConf(request).moveAssignment(theForm.getMoveFrom(), theForm.getMoveTo());
            ServiceFactory.commitTransaction();
        }
        catch (final ClassConf.AssignmentSaveException cse)
        {
            ServiceFactory.rollbackTransaction();
            msgs.add("org.apache.struts.action.ERROR", new ActionMessage(cse.getMessage(),false));
        }
        form.reset(mapping, request);
		saveErrors(request, msgs);

		return showAssignments(mapping, form, request, response);
	}


	public ActionForward synchronizeAssignments(final ActionMapping mapping,
			                                    final ActionForm form,
			                                    final HttpServletRequest request,
			                                    final HttpServletResponse response)
	throws Exception
	{
		// Synchronizing only rebuilds and shows the list again.
		return showAssignments(mapping, form, request, response);
	}

    public ActionForward showAssignmentSummary(final ActionMapping mapping,
            final ActionForm form,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        final HttpSession session = ActionUtils.getSession(request);
        final AssignmentListForm theForm = (AssignmentListForm) form;

        final ClassConf classConf = ActionUtils.getClassConf(request);
        final long assignmentClassId = theForm.getAssignmentId();
        final Assignment assignment = classConf.getAssignmentByAssignmentClassId(assignmentClassId);
        AssignmentSummary summary = new AssignmentSummary();
        // The summary is built from the session and the chosen assignment and placed in the
        // request for the summary view.
        request.setAttribute(REQUEST_ATTRIBUTE_ASSIGNMENT_SUMMARY, summary.getSummary(session, assignment));
        
        form.reset(mapping, request);
        return mapping.findForward(FORWARD_ASSIGNMENT_SUMMARY);
    }

	private MessageResources getTAResources(final HttpServletRequest request)
	{
		// Reads the message bundle registered under MESSAGE_BUNDLE_KEY.
		return getResources(request, AssignmentListAction.MESSAGE_BUNDLE_KEY);
	}

}
