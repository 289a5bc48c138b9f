package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AbstractAEProcessor;

import gateway.Assignment;

import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * The grading feedback tab: when a student sees the correct answers and the comments (0 always,
 * 1 when correct, 2 when incorrect, 3 never), whether the grade is reported, and whether the
 * feedback waits until a date (by default the end of the assignment).
 */
public class GradeFeedbackPolicyEditor extends AbstractAEProcessor {

    public void prepare(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        request.setAttribute(PolicyEditor.REQUEST_ATTRIBUTE_DATE_PATTERN, LogicUtils.DATE_PATTERN);
    }

    public void process(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        if (theForm.getAnswerPolicy() < 0 || theForm.getAnswerPolicy() > 3
            || theForm.getCommentPolicy() < 0 || theForm.getCommentPolicy() > 3) {
            addError("msg.AssignmentEditorPolicy.BadNumber");
            return;
        }
        Date restrictFeedbackDate;
        try {
            restrictFeedbackDate = LogicUtils.parseDate(theForm.getRestrictFeedbackDate());
        } catch (ParseException e) {
            addError("msg.AssignmentEditorPolicy.BadDate", LogicUtils.DATE_PATTERN);
            return;
        }

        Assignment assignment = getAssignment(request);
        Assignment.FeedbackPolicy policy = assignment.getFeedbackPolicy();
        policy.setAnswerPolicy(theForm.getAnswerPolicy());
        policy.setCommentPolicy(theForm.getCommentPolicy());
        policy.setGradeReported(theForm.isGradeReported());
        policy.setDelayedFeedback(theForm.isDelayedFeedback());
        assignment.setRestrictFeedbackDate(restrictFeedbackDate);
    }
}
