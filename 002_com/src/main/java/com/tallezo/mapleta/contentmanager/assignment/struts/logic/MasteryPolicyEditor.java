package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AbstractAEProcessor;

import gateway.Assignment;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * The mastery policy tab: the score a mastery assignment must reach. The page lists the question
 * groups and warns when the assignment is not of the mastery kind.
 */
public class MasteryPolicyEditor extends AbstractAEProcessor {

    public void prepare(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        Assignment assignment = getAssignment(request);

        List<String> descriptions = new ArrayList<String>();
        for (int i = 0; i < assignment.size(); i++) {
            descriptions.add(assignment.getQuestionGroup(i).getName());
        }
        request.setAttribute(AssignmentEditAction.REQUEST_ATTRIBUTE_MASTERY_QUESTION_DESCRIPTIONS, descriptions);
        if (assignment.getMode() != Assignment.Mode.MASTERY) {
            request.setAttribute(AssignmentEditAction.REQUEST_ATTRIBUTE_MASTERY_WARNING, Boolean.TRUE);
        }
        // A mastery assignment is passed at its passing score, so it needs one.
        if (assignment.getMode() == Assignment.Mode.MASTERY && !assignment.isPassFail()) {
            request.setAttribute(AssignmentEditAction.REQUEST_ATTRIBUTE_MASTERY_INCONSISTENT, Boolean.TRUE);
        }
    }

    public void process(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        int passingScore;
        try {
            passingScore = LogicUtils.parseInt(theForm.getPassingScore(), 0);
        } catch (NumberFormatException e) {
            passingScore = -1;
        }
        if (passingScore < 0 || passingScore > 100) {
            addError("msg.AssignmentEditorPolicy.BadNumber");
            return;
        }
        getAssignment(request).setPassingScore(passingScore);
    }
}
