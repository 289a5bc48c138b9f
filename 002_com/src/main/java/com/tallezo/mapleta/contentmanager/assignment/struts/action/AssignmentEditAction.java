/*
 * Drives the multi-tab assignment editor as one Struts action, where each request carries the tab
 * it came from and the tab it asks for. execute first turns away requests for tabs an active
 * assignment may not use. processData then merges the submitted form with a saved form kept in the
 * session and runs the processor for the source tab. prepareScreenData runs the processor for the
 * target tab. The saved form and the edited Assignment live in the session, are built on first use
 * from the assignment id stored there, and are removed on exit.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.action;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.LogicUtils;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AEProcessor;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.ProcessorFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.roleprivileges.ClassPrivilege;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.Assignment;
import gateway.ClassConf;

import java.net.MalformedURLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

public class AssignmentEditAction extends Action {

    /**
     * Tab numbers are the values of the form's fromTab and selectedTab; ProcessorFactory picks a
     * processor by this number and getForward maps it to a page.
     */
    public static final int TAB_EXIT = 0;
    public static final int TAB_CHOOSE_NAME = 1;
    public static final int TAB_SELECT_QUESTIONS = 2;
    public static final int TAB_SET_POLICIES = 3;
    public static final int TAB_REVIEW_AND_FINISH = 4;
    public static final int TAB_CHOOSE_NAME_ADVANCED = 5;
    public static final int TAB_SET_POLICIES_ADVANCED = 6;
    public static final int TAB_SET_POLICIES_MASTERY = 7;
    public static final int TAB_SET_POLICIES_GRADE_FEEDBACK = 8;
    public static final int TAB_SET_POLICIES_FEEDBACK = 9;
    public static final int TAB_SELECT_ADAPTIVE_QUESTIONS = 10;
    public static final int TAB_SELECT_ADAPTIVE_QUESTIONS_ADVANCED = 11;

    public static final int LOGIC_EQUAL = 0;
    public static final int LOGIC_GREATER_THAN_EQUAL = 1;
    public static final int LOGIC_LESS_THAN_EQUAL = 2;

    public static final int MAX_BRANCHES = 15;

    /**
     * Forward names looked up through ActionMapping.findForward, so each must match a forward in
     * the Struts configuration for this action.
     */
    public static final String FORWARD_ASSIGNMENT_EDIT_NAME = "assignmentEditName";
    public static final String FORWARD_ASSIGNMENT_EDIT_QUESTIONS = "assignmentEditQuestions";
    public static final String FORWARD_ASSIGNMENT_EDIT_QUESTIONS_ADVANCED =
        "assignmentEditQuestionsAdvanced";
    public static final String FORWARD_ASSIGNMENT_EDIT_POLICIES = "assignmentEditPolicies";
    public static final String FORWARD_ASSIGNMENT_EDIT_REVIEW_AND_FINISH =
        "assignmentEditReviewAndFinish";
    public static final String FORWARD_ASSIGNMENT_EDIT_NAME_ADVANCED = "assignmentEditNameAdvanced";
    public static final String FORWARD_ASSIGNMENT_EDIT_POLICIES_ADVANCED =
        "assignmentEditPoliciesAdvanced";
    public static final String FORWARD_ASSIGNMENT_EDIT_POLICIES_MASTERY =
        "assignmentEditPoliciesMastery";
    public static final String FORWARD_ASSIGNMENT_EDIT_POLICIES_GRADING =
        "assignmentEditPoliciesGrading";
    public static final String FORWARD_ASSIGNMENT_EDIT_POLICIES_FEEDBACK =
        "assignmentEditPoliciesFeedback";
    public static final String FORWARD_ASSIGNMENT_EDIT_DEFAULT_EXIT_FORWARD =
        "assignmentEditDefaultExitForward";

    /**
     * Session keys shared with the processors and LogicUtils; cleanup removes each one of them
     * when the editor is exited.
     */
    public static final String SESSION_ATTRIBUTE_ASSIGNMENT_BUILDER = "assignment.builder";
    public static final String SESSION_ATTRIBUTE_ASSIGNMENT_ID = "assignmentId";
    public static final String SESSION_ATTRIBUTE_ACTION_FORM = "aeActionForm";
    public static final String SESSION_ATTRIBUTE_INFORMATION_FIELDS = "informationFields";
    public static final String SESSION_ATTRIBUTE_INFORMATION_SEARCH_HISTORY =
        "informationSearchHistory";
    public static final String SESSION_ATTRIBUTE_TOPICS = "sessionTopics";
    public static final String SESSION_ATTRIBUTE_ASSIGNMENT = "assignment";
    public static final String SESSION_ATTRIBUTE_GROUPS = "sessionGroups";
    public static final String SESSION_ATTRIBUTE_EXIT_WRAPPER = "exitWrapper";
    public static final String SESSION_ATTRIBUTE_QUESTIONBANK_NAMES = "questionBankNames";

    /**
     * Request attribute keys for data that a single page render needs; they are gone after the
     * response, unlike the session keys above.
     */
    public static final String REQUEST_ATTRIBUTE_INFORMATION_VALUES = "informationValues";
    public static final String REQUEST_ATTRIBUTE_QUESTION_TOPICS = "questionTopics";
    public static final String REQUEST_ATTRIBUTE_ASSIGNMENT_QUESTIONS = "assignmentGroups";
    public static final String REQUEST_ATTRIBUTE_QUESTION_GROUP_INDEXES = "questionsGroupIndexes";
    public static final String REQUEST_ATTRIBUTE_POLICY_RESTRICTIONS = "policyRestrictions";
    public static final String REQUEST_ATTRIBUTE_HAS_LIST = "hasList";
    public static final String REQUEST_ATTRIBUTE_KEYWORD_LIST = "keywordList";
    public static final String REQUEST_ATTRIBUTE_ASSIGNMENT_LIST = "assignmentList";
    public static final String REQUEST_ATTRIBUTE_MASTERY_WARNING = "masteryWarning";
    public static final String REQUEST_ATTRIBUTE_MASTERY_INCONSISTENT = "masteryInconsistent";
    public static final String REQUEST_ATTRIBUTE_MASTERY_QUESTION_OPTIONS = "masteryQuestionOptions";
    public static final String REQUEST_ATTRIBUTE_MASTERY_DEPENDENCIES = "masteryDependencies";
    public static final String REQUEST_ATTRIBUTE_MASTERY_PENALTIES = "masteryPenalties";
    public static final String REQUEST_ATTRIBUTE_MASTERY_QUESTION_DESCRIPTIONS =
        "questionDescriptions";
    public static final String REQUEST_ATTRIBUTE_ASSIGNMENT_SUMMARY = "assignmentSummary";
    public static final String REQUEST_ATTRIBUTE_CRUMB_KEY = "crumbkey";
    public static final String REQUEST_ATTRIBUTE_BRANCHES = "branches";

    public static final String ACTION_NONE = "None";
    public static final String ACTION_QUESTION_BANK_SELECT = "QBSelect";
    public static final String ACTION_INFORMATION_FIELD_SELECT = "InfoSelect";
    public static final String ACTION_INFORMATION_FIELD_NEW_SEARCH = "NewSearch";
    public static final String ACTION_INFORMATION_FIELD_REFINE_SEARCH = "RefineSearch";
    public static final String ACTION_QUESTION_TOPIC_OPEN = "OpenTopic";
    public static final String ACTION_QUESTION_TOPIC_CLOSE = "CloseTopic";
    public static final String ACTION_QUESTION_GROUP_OPEN = "OpenGroup";
    public static final String ACTION_QUESTION_GROUP_CLOSE = "CloseGroup";
    public static final String ACTION_QUESTION_GROUP_MOVE = "MoveGroup";
    public static final String ACTION_QUESTION_GROUP_QUESTION_MOVE = "MoveGroupQuestion";
    public static final String ACTION_QUESTION_BRANCH_MOVE = "MoveBranch";
    public static final String ACTION_QUESTION_QUESTIONS_MERGE = "MergeQuestions";
    public static final String ACTION_QUESTION_QUESTIONS_UNMERGE = "UnmergeQuestions";
    public static final String ACTION_QUESTION_QUESTIONS_DELETE = "DeleteQuestions";
    public static final String ACTION_QUESTION_ADD_AS_GROUP = "AddAsGroup";
    public static final String ACTION_QUESTION_ADD_AS_ITEMS = "AddAsItems";
    public static final String ACTION_POLICY_CRITERION_DELETE = "DeleteCriterion";
    public static final String ACTION_POLICY_CRITERION_ADD = "AddCriterion";
    public static final String ACTION_POLICY_ELEMENT_DELETE = "DeleteElement";
    public static final String ACTION_POLICY_ELEMENT_ADD = "AddElement";
    public static final String ACTION_POLICY_EDIT_MASTERY = "EditMastery";
    public static final String ACTION_POLICY_EDIT_GRADE_FEEDBACK = "EditGradeFeedback";
    public static final String ACTION_POLICY_EDIT_FEEDBACK = "EditFeedback";
    public static final String ACTION_POLICY_EDIT_DELETE_DEPENDENCY = "DeleteDependency";
    public static final String ACTION_POLICY_EDIT_DELETE_PENALTY = "DeletePenalty";
    public static final String ACTION_POLICY_EDIT_ADD_DEPENDENCY = "AddDependency";
    public static final String ACTION_POLICY_EDIT_ADD_PENALTY = "AddPenalty";
    public static final String ACTION_POLICY_CLEAR_GRADE_FEEDBACK = "ClearGradeFeedback";
    public static final String ACTION_POLICY_CLEAR_NOGRADE_FEEDBACK = "ClearNogradeFeedback";
    public static final String ACTION_POLICY_DEFAULT_NOGRADE_FEEDBACK = "DefaultNogradeFeedback";
    public static final String ACTION_POLICY_CLEAR_PASS_FEEDBACK = "ClearPassFeedback";
    public static final String ACTION_POLICY_DEFAULT_PASS_FEEDBACK = "DefaultPassFeedback";
    public static final String ACTION_POLICY_CLEAR_FAIL_FEEDBACK = "ClearFailFeedback";
    public static final String ACTION_POLICY_DEFAULT_FAIL_FEEDBACK = "DefaultFailFeedback";
    public static final String ACTION_POLICY_CLEAR_HEADER_TEXT = "ClearHeaderText";
    public static final String ACTION_POLICY_CLEAR_EXIT_TEXT = "ClearExitText";

    public static final String ACTION_REVIEW_AND_CANCEL = "ReviewAndCancel";
    public static final String ACTION_REVIEW_AND_FINISH = "ReviewAndFinish";

    public static final String ACTION_ADD_BRANCH = "AddBranch";
    public static final String ACTION_CHANGE_BRANCH = "ChangeBranch";
    public static final String ACTION_DELETE_BRANCH = "DeleteBranch";
    public static final String ACTION_CHANGE_ADAPTIVE_POLICY = "ChangeAdaptivePolicy";
    public static final String ACTION_ADD_GLOBAL_TRIGGER = "AddGlobalTrigger";
    

    public static final String VALUE_CRUMB_KEY = "assignment_editor";

    /**
     * Processes the submitted tab of the assignment editor, prepares the data
     * for the selected tab and forwards to it. When the editor is exited, the
     * editor's session state is removed.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        // Users without the edit-assignment privilege get the error page before the session or the
        // form is touched.
        if (Context.getContext(request).notAuthorized(ClassPrivilege.EDIT_ASSIGNMENT)) {
            return mapping.findForward("authorizationError");
        }
        
        // Apply any restrictions so the right page is shown at the end
        applyRestrictions(request, (AssignmentEditForm) form);

        // Process form
        saveMessages(request, processData(request, form));
        // selectedTab is read only after processData, because restrictions or processing messages
        // may already have changed it.
        AssignmentEditForm theForm = (AssignmentEditForm) form;
        
        // Cleanup runs after processing, so the exit tab's own processing still sees the session
        // state; getForward then reads only the form and the request context.
        if (theForm.getSelectedTab() == TAB_EXIT) {
            this.cleanup(request);
        }
        
        ActionForward forward = getForward(request, response, mapping, form); 
        
        // The exit target was already turned into a forward, so it is cleared and a later exit
        // does not reuse it.
        theForm.setForward ("");
        
        return forward;
    }

    /**
     * Returns the saved form from the session, creating it only if absent, so the assignment is
     * loaded once per editing session until cleanup removes the form.
     */
    private AssignmentEditForm getSavedForm(HttpServletRequest request, long assignmentId) {

        AssignmentEditForm form = (AssignmentEditForm) ActionUtils.getSession(request)
                .getAttribute(SESSION_ATTRIBUTE_ACTION_FORM);

        if (form == null) {
            return createAndPopulateSavedForm(request, assignmentId);
        }

        return form;
    }

    /**
     * Builds the saved form and the edited Assignment and stores both in the session. It then
     * clears topic, group and information-search state, so that a new editing session starts from
     * nothing left in those keys.
     */
    private AssignmentEditForm createAndPopulateSavedForm(HttpServletRequest request,
                                                          long assignmentId) {

        AssignmentEditForm form = new AssignmentEditForm();
        form.reset();
        Assignment assignment = getAssignment(request, form, assignmentId);

        HttpSession session = ActionUtils.getSession(request);
        session.setAttribute(SESSION_ATTRIBUTE_ACTION_FORM, form);
        session.setAttribute(SESSION_ATTRIBUTE_ASSIGNMENT, assignment);

        // Clean up leftover topics, groups and information search state
        cleanupSession(session);
        LogicUtils.cleanupInformationSearch(session);
        LogicUtils.cleanupInformationSearchHistory(session);

        return form;
    }

    /**
     * A non-zero id is an assignment-class id: the stored assignment is cloned for editing, its
     * content is reloaded and its data is copied into the form. Zero means a new assignment, built
     * with the current class as both the owning class and the content class.
     */
    private Assignment getAssignment(HttpServletRequest request, AssignmentEditForm form,
                                     long assignmentId) {

        ClassConf classConf = ActionUtils.getClassConf(request);
        ClassDTO classDTO = classConf.getClassDTO();
        Assignment assignment;

        if (assignmentId != 0) {
            assignment =
                classConf.getAssignmentByAssignmentClassId(assignmentId).cloneForEdit(classConf
                        .getClassDTO());

            // Reload the content so that the questions are available
            assignment.refreshContent();
            form.cloneAssignmentData(assignment);
        } else {
            // Passing the same ClassDTO twice makes the current class also supply the content for
            // the new assignment.
            assignment = newAssignment(classDTO, classDTO);
        }

        return assignment;
    }

    /**
     * Package-private rather than private, so a subclass in the same package can supply a
     * different Assignment.
     */
    Assignment newAssignment(ClassDTO classDTO, ClassDTO contentClassDTO) {

        return Assignment.getAssignment(classDTO, contentClassDTO);
    }

    private void cleanupSession(HttpSession session) {

        session.removeAttribute(SESSION_ATTRIBUTE_TOPICS);
        session.removeAttribute(SESSION_ATTRIBUTE_GROUPS);
    }

    /**
     * Prepares the page for the tab being shown and returns the messages that its processor
     * collected.
     */
    private ActionMessages prepareScreenData(HttpServletRequest request, ActionForm form) {

        // Expects the session to hold the assignment id as a Long; unboxing fails if the attribute
        // is absent.
        long assignmentId = (Long) ActionUtils.getSession(request).getAttribute(
                SESSION_ATTRIBUTE_ASSIGNMENT_ID);

        // Create the processor and prepare
        AssignmentEditForm theForm = (AssignmentEditForm) form;
        AssignmentEditForm savedForm = getSavedForm(request, assignmentId);

        // On a change of tab, the saved values for the target tab are copied into the submitted
        // form, which only carried the source tab's fields. For example, from tab 1 to tab 3 the
        // policy fields are filled from the saved form.
        if (theForm.getFromTab() != theForm.getSelectedTab()) {
            theForm.transferFormData(savedForm, theForm.getSelectedTab());
        }

        AEProcessor toPrepare = ProcessorFactory.getProcessor(theForm.getSelectedTab());
        toPrepare.prepare(request, theForm);

        // Set the attributes common to every page of the editor
        setCommonAttributes(request);

        return toPrepare.getActionMessages();
    }

    /**
     * Copies the submitted tab's data into the saved form, runs the processor for the source tab
     * and, if that produces messages, keeps the user on the source tab. It then calls
     * prepareScreenData and returns both sets of messages together.
     */
    private ActionMessages processData(HttpServletRequest request, ActionForm form) {

        HttpSession session = ActionUtils.getSession(request);
        long assignmentId = (Long) session.getAttribute(SESSION_ATTRIBUTE_ASSIGNMENT_ID);

        // Create the processor and process
        AssignmentEditForm theForm = (AssignmentEditForm) form;
        AssignmentEditForm savedForm = getSavedForm(request, assignmentId);

        // Get the active counter value...
        Assignment assignment = (Assignment) session.getAttribute(SESSION_ATTRIBUTE_ASSIGNMENT);
        // An inherited assignment takes its active counter from the class, any other from the
        // assignment itself. This value overwrites whatever counter the form was submitted with.
        if (assignment.isInherited()) {
            // Use the counter in the class
            theForm.setActiveCounter(assignment.getActiveCounterInClass());
        }
        else {
            // Use the assignment's own counter
            theForm.setActiveCounter(assignment.getActiveCounter());
        }
        theForm.setInherited(assignment.isInherited());
        theForm.setAdaptive(assignment.isAdaptive());
        
        
        // 1 is TAB_CHOOSE_NAME. Staying on that tab pulls the saved data into the submitted form;
        // every other case pushes the submitted tab's fields into the saved form, so the saved
        // form gathers each tab's input across requests.
        if (theForm.getFromTab() == theForm.getSelectedTab() && theForm.getFromTab() == 1) {
            theForm.transferFormData(savedForm, theForm.getFromTab());

        }
        else {
            savedForm.transferFormData(theForm, theForm.getFromTab());
        }

        AEProcessor toProcess = ProcessorFactory.getProcessor(theForm.getFromTab());
        toProcess.process(request, theForm);
        // The action id is cleared after the processor has read it, so the same command is not
        // applied again by a later step.
        theForm.resetActionID();
        
        // If processing this page produced messages, return there
        ActionMessages msgs = toProcess.getActionMessages();
        // Any message from processing sends the user back to the source tab: for example, a
        // problem submitted from tab 3 while asking for tab 4 leaves selectedTab at 3, and the
        // page shown is tab 3.
        if (!msgs.isEmpty()) {
            theForm.setSelectedTab(theForm.getFromTab());
        }

        // Now that processing has occured, build the data for screen view
        msgs.add(prepareScreenData(request, form));

        return msgs;
    }

    /**
     * Maps the selected tab to a forward. The two advanced question-selection tabs go to different
     * pages, but TAB_SELECT_ADAPTIVE_QUESTIONS shares the page of TAB_SELECT_QUESTIONS. An unknown
     * tab number falls through to the name page.
     */
    private ActionForward getForward(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping, ActionForm form) {

        AssignmentEditForm theForm = (AssignmentEditForm) form;
        switch (theForm.getSelectedTab()) {
        case TAB_EXIT:
            // On an LTI launch, exit goes to the LTI mapping page for the current class through
            // the request dispatcher. Returning null tells Struts that the response has already
            // been handled.
            if (Context.getContext(request).isLtiLaunch()) {
            	
            	String url = "/classadmin/ltimapping.do?classId=" + String.valueOf(Context.getContext(request).getCid());
            	
            	try {
            		request.getRequestDispatcher(url).forward(request, response);
            	}
            	catch (Exception e) {
            		// The checked exceptions of the forward are wrapped, because this method
            		// declares none.
            		throw new RuntimeException(e);
            	}
            	
            	return null;
            }
            // The stored forward is first tried as a URL; when ActionUtils rejects it with
            // MalformedURLException, the same string is used as a forward name in the mapping.
            try {
                return ActionUtils.getStrutsForwardFromURL(theForm.getForward());
            }
            catch (MalformedURLException e) {
                return mapping.findForward(theForm.getForward());
            }
        case TAB_CHOOSE_NAME:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_NAME);
        case TAB_SELECT_QUESTIONS:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_QUESTIONS);
        case TAB_SET_POLICIES:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_POLICIES);
        case TAB_REVIEW_AND_FINISH:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_REVIEW_AND_FINISH);
        case TAB_CHOOSE_NAME_ADVANCED:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_NAME_ADVANCED);
        case TAB_SET_POLICIES_ADVANCED:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_POLICIES_ADVANCED);
        case TAB_SET_POLICIES_MASTERY:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_POLICIES_MASTERY);
        case TAB_SET_POLICIES_GRADE_FEEDBACK:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_POLICIES_GRADING);
        case TAB_SET_POLICIES_FEEDBACK:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_POLICIES_FEEDBACK);
        case TAB_SELECT_ADAPTIVE_QUESTIONS:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_QUESTIONS);
        case TAB_SELECT_ADAPTIVE_QUESTIONS_ADVANCED:
            return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_QUESTIONS_ADVANCED);
        }
        return mapping.findForward(FORWARD_ASSIGNMENT_EDIT_NAME);
    }

    /**
     * Marks the session as being inside the editor's exit wrapper and sets the breadcrumb key on
     * every prepared page; cleanup removes the wrapper flag.
     */
    private void setCommonAttributes(HttpServletRequest request) {
        ActionUtils.getSession(request).setAttribute(SESSION_ATTRIBUTE_EXIT_WRAPPER, true);
        request.setAttribute(REQUEST_ATTRIBUTE_CRUMB_KEY, VALUE_CRUMB_KEY);
    }

    /**
     * For an active assignment, changes the requested tab before any processing when it asks for a
     * page that such an assignment may not use, and sets an alert. The counter in the alert is the
     * one the form was submitted with, because processData refreshes it later.
     */
    private void applyRestrictions(HttpServletRequest request, AssignmentEditForm theForm) {

        // Keep the control away from restricted pages if the assignment is active...
        if (theForm.isActive()) {
            switch (theForm.getSelectedTab()) {
            case TAB_SELECT_QUESTIONS: // Remove this tab for an active assignment
                ActionUtils.setAlert(request, MessageUtils.getMessage(
                		"msg.AssignmentEditorQuestions.ActiveAssignment",
                        new Object[] {theForm.getActiveCounter()}));
                // The user returns to the tab they came from. For example, from 1 to 2 stays on 1,
                // while a request from 2 to 2 would loop, so it goes to TAB_CHOOSE_NAME instead.
                if (theForm.getFromTab() != theForm.getSelectedTab()) {
                    theForm.setSelectedTab(theForm.getFromTab());
                }
                else {
                    theForm.setSelectedTab(TAB_CHOOSE_NAME);
                }
                break;
            // Advanced and mastery policies both fall back to the basic policies tab, whichever
            // tab the request came from.
            case TAB_SET_POLICIES_ADVANCED: // Remove for active assignments
                ActionUtils.setAlert(request, MessageUtils.getMessage(
                				"msg.AssignmentEditorPolicy.Advanced.ActiveAssignment",
                				new Object[] {theForm.getActiveCounter()}));
                theForm.setSelectedTab(TAB_SET_POLICIES);
                break;
            case TAB_SET_POLICIES_MASTERY: // Remove for active assignments
                ActionUtils.setAlert(request, MessageUtils.getMessage(
                				"msg.AssignmentEditorPolicy.Mastery.ActiveAssignment",
                				new Object[] {theForm.getActiveCounter()}));
                theForm.setSelectedTab(TAB_SET_POLICIES);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Removes every editor key from the session, so that the next editor request builds a new
     * saved form and Assignment from the assignment id that is then stored.
     */
    private void cleanup(HttpServletRequest request) {
        HttpSession session = ActionUtils.getSession(request);
        
        session.removeAttribute(SESSION_ATTRIBUTE_ACTION_FORM);
        session.removeAttribute(SESSION_ATTRIBUTE_ASSIGNMENT);
        session.removeAttribute(SESSION_ATTRIBUTE_ASSIGNMENT_ID);
        session.removeAttribute(SESSION_ATTRIBUTE_EXIT_WRAPPER);
        session.removeAttribute(SESSION_ATTRIBUTE_GROUPS);
        session.removeAttribute(SESSION_ATTRIBUTE_INFORMATION_FIELDS);
        session.removeAttribute(SESSION_ATTRIBUTE_INFORMATION_SEARCH_HISTORY);
        session.removeAttribute(SESSION_ATTRIBUTE_TOPICS);
        session.removeAttribute(SESSION_ATTRIBUTE_QUESTIONBANK_NAMES);
        session.removeAttribute(SESSION_ATTRIBUTE_ASSIGNMENT_BUILDER);
        
    }
}// EOF AssignmentEditAction.java
