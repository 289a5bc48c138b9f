/*
 * prepare puts the summary and questions of the session's assignment in the request. process acts
 * only on cancel and finish; finish checks the name and question count, then adds or updates the
 * assignment in the request's class in one transaction, and sets the exit tab only after the
 * commit.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AbstractAEProcessor;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.Assignment;
import gateway.ClassConf;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * The review tab: shows the summary of the assignment being edited and, on ReviewAndFinish,
 * stores it in the class (a new one at the end of the list, an edited one in its place, each
 * also in the child classes) and leaves the editor; ReviewAndCancel leaves without storing.
 */
public class ReviewAndFinishEditor extends AbstractAEProcessor {

    /**
     * Expects the editor's assignment in the session, with its content present, since its
     * questions are read.
     */
    public void prepare(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        Assignment assignment = getAssignment(request);
        request.setAttribute(AssignmentEditAction.REQUEST_ATTRIBUTE_ASSIGNMENT_SUMMARY,
            new AssignmentSummary().getSummary(ActionUtils.getSession(request), assignment));
        request.setAttribute(AssignmentEditAction.REQUEST_ATTRIBUTE_ASSIGNMENT_QUESTIONS,
            assignment.getContent().getQuestions());
    }

    public void process(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        // Cancel is tested first, so leaving needs neither a name nor questions and stores
        // nothing.
        if (AssignmentEditAction.ACTION_REVIEW_AND_CANCEL.equals(theForm.getActionID())) {
            theForm.setSelectedTab(AssignmentEditAction.TAB_EXIT);
            return;
        }
        // Any other action ID returns with no messages and the form untouched.
        if (!AssignmentEditAction.ACTION_REVIEW_AND_FINISH.equals(theForm.getActionID())) {
            return;
        }

        Assignment assignment = getAssignment(request);
        // The checks return at the first failure, so a blank name hides a missing-questions error.
        if (LogicUtils.isBlank(assignment.getName())) {
            addError("msg.AssignmentEditorName.NoName");
            return;
        }
        if (assignment.size() == 0) {
            addError("msg.AssignmentEditorReview.NoQuestions");
            return;
        }

        ClassConf classConf = ActionUtils.getClassConf(request);
        ServiceFactory.beginTransaction();
        try {
            // A class id of 0 marks an assignment not yet stored in the class, which is added; any
            // other id is updated.
            if (assignment.getAssignmentClassId() == 0) {
                classConf.addAssignment(assignment, true);
            }
            else {
                classConf.updateAssignment(assignment, true);
            }
            ServiceFactory.commitTransaction();
        }
        catch (ClassConf.AssignmentSaveException ase) {
            ServiceFactory.rollbackTransaction();
            String text = ase.getUserFriendlyMessage();
            // When the exception has no user-friendly text, its message is shown instead;
            // String.valueOf turns a null message into the text "null".
            addLiteralError(text == null ? String.valueOf(ase.getMessage()) : text);
            return;
        }
        theForm.setSelectedTab(AssignmentEditAction.TAB_EXIT);
    }
}
