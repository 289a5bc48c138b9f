/*
 * Gives the page the date pattern, which the grading feedback tab also sets under this class's
 * attribute name. process checks every field before it touches the assignment: the dates, then
 * their order, then the numbers. It returns at the first failing check with one error, so the
 * assignment changes only when all values pass.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.AbstractAEProcessor;

import gateway.Assignment;

import java.text.ParseException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.MessageResources;

/**
 * The policies tab: when the assignment is open, how long a test may take, the passing score,
 * questions per page, and the visibility, rework, authorization, hint and mail settings.
 */
public class PolicyEditor extends AbstractAEProcessor {

    /**
     * How the date fields are written, for the page to show.
     */
    public static final String REQUEST_ATTRIBUTE_DATE_PATTERN = "datePattern";

    public void prepare(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        request.setAttribute(REQUEST_ATTRIBUTE_DATE_PATTERN, LogicUtils.DATE_PATTERN);
    }

    public void process(HttpServletRequest request, AssignmentEditForm theForm, MessageResources resources) {
        Date start;
        Date end;
        try {
            // A blank field gives null, so either end may be left open; text not in yyyy-MM-dd
            // HH:mm, or an impossible date such as month 13 (parsing is not lenient), ends here.
            start = LogicUtils.parseDate(theForm.getStart());
            end = LogicUtils.parseDate(theForm.getEnd());
        } catch (ParseException e) {
            addError("msg.AssignmentEditorPolicy.BadDate", LogicUtils.DATE_PATTERN);
            return;
        }
        // Checked only when both dates are given; equal dates pass, since before is strict.
        if (start != null && end != null && end.before(start)) {
            addError("msg.AssignmentEditorPolicy.EndBeforeStart");
            return;
        }

        int timeLimit;
        int passingScore;
        int quPerPage;
        try {
            // A blank time limit becomes -1; a blank passing score or questions per page becomes
            // 0.
            timeLimit = LogicUtils.parseInt(theForm.getTimeLimit(), -1);
            passingScore = LogicUtils.parseInt(theForm.getPassingScore(), 0);
            quPerPage = LogicUtils.parseInt(theForm.getQuPerPage(), 0);
        } catch (NumberFormatException e) {
            addError("msg.AssignmentEditorPolicy.BadNumber");
            return;
        }
        // The time limit must be -1 or at least 1: "" gives -1 and passes, "45" passes, while "0"
        // and "-3" fail. The passing score must lie in 0..100, and questions per page must not be
        // negative.
        if (timeLimit == 0 || timeLimit < -1 || passingScore < 0 || passingScore > 100 || quPerPage < 0) {
            addError("msg.AssignmentEditorPolicy.BadNumber");
            return;
        }

        Assignment assignment = getAssignment(request);
        assignment.setStart(start);
        assignment.setEnd(end);
        assignment.setTimeLimit(timeLimit);
        assignment.setPassingScore(passingScore);
        assignment.setQuPerPage(quPerPage);
        assignment.setVisible(theForm.isVisible());
        assignment.setReworkable(theForm.isReworkable());
        assignment.setStartAuthorizationRequired(theForm.isStartAuthorizationRequired());
        assignment.setHintsShown(theForm.isHintsShown());
        assignment.setEmailNotified(theForm.isEmailNotified());
        // A blank address is stored as null; any other is trimmed.
        assignment.setAddress(LogicUtils.isBlank(theForm.getAddress()) ? null : theForm.getAddress().trim());
    }
}
