/*
 * Takes the tab's exit text from the form into the edited assignment; prepare sets nothing for the
 * page. When the clear button was the action, the text is emptied first in the submitted form and
 * in the saved form, when there is one.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AbstractAEProcessor;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * The feedback tab: the text shown to a student when the assignment ends. Its clear button
 * (ClearExitText) empties it.
 */
public class FeedbackPolicyEditor extends AbstractAEProcessor {

    public void prepare(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
    }

    public void process(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        if (AssignmentEditAction.ACTION_POLICY_CLEAR_EXIT_TEXT.equals(theForm.getActionID())) {
            theForm.setExitText("");
            // The saved form is emptied as well, so both copies of the form hold the cleared text.
            AssignmentEditForm savedForm = getSavedForm(request);
            if (savedForm != null) {
                savedForm.setExitText("");
            }
        }
        // A blank or whitespace-only text is stored as null rather than as "", so a cleared text
        // ends up as null on the assignment.
        String exitText = theForm.getExitText();
        getAssignment(request).setExitText(LogicUtils.isBlank(exitText) ? null : exitText);
    }
}
