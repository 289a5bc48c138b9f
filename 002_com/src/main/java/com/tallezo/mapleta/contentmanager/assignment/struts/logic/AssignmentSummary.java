package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.session.Context;

import gateway.Assignment;
import gateway.QuestionGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.struts.util.LabelValueBean;

/**
 * The summary of an assignment as label and value rows: its settings, its restrictions and one
 * row per question group. The assignment list shows it for a stored assignment and the editor's
 * review tab for the assignment being edited.
 */
public class AssignmentSummary {

    /**
     * @param session the session of the user, whose class decides the gradebook row
     * @param assignment the assignment to sum up
     * @return the rows; the labels come from the application bundle (AssignmentSummary.*)
     */
    public List<LabelValueBean> getSummary(HttpSession session, Assignment assignment) {
        List<LabelValueBean> rows = new ArrayList<LabelValueBean>();

        add(rows, "AssignmentSummary.Name", assignment.getName());
        add(rows, "AssignmentSummary.Mode", assignment.getModeDescription());
        add(rows, "AssignmentSummary.Start", date(assignment.getStart()));
        add(rows, "AssignmentSummary.End", date(assignment.getEnd()));
        add(rows, "AssignmentSummary.TimeLimit",
            assignment.isTimeLimited() ? String.valueOf(assignment.getTimeLimit()) : "");
        add(rows, "AssignmentSummary.PassingScore",
            assignment.isPassFail() ? String.valueOf(assignment.getPassingScore()) : "");
        add(rows, "AssignmentSummary.Total", String.valueOf(assignment.getTotal()));
        add(rows, "AssignmentSummary.Weighting", String.valueOf(assignment.getWeighting()));
        add(rows, "AssignmentSummary.Visible", yesNo(assignment.isVisible()));
        add(rows, "AssignmentSummary.Reworkable", yesNo(assignment.isReworkable()));
        add(rows, "AssignmentSummary.StartAuthorization", yesNo(assignment.isStartAuthorizationRequired()));
        add(rows, "AssignmentSummary.Restrictions", assignment.getRestrictionStringForWS());

        Context ctx = Context.getContext(session);
        if (ctx != null && assignment.getContentId() > 0) {
            add(rows, "AssignmentSummary.InGradebook",
                yesNo(assignment.isInClassGradebook(Long.valueOf(ctx.getCid()))));
        }

        for (int i = 0; i < assignment.size(); i++) {
            QuestionGroup group = assignment.getQuestionGroup(i);
            String label = MessageUtils.getMessage("AssignmentSummary.Group", new Object[] {i + 1});
            String value = MessageUtils.getMessage("AssignmentSummary.GroupContent",
                new Object[] {group.getName(), group.getSelect(), group.size(), group.getWeighting()});
            rows.add(new LabelValueBean(label, value));
        }
        return rows;
    }

    private static void add(List<LabelValueBean> rows, String key, String value) {
        rows.add(new LabelValueBean(MessageUtils.getMessage(key), value == null ? "" : value));
    }

    private static String date(Date d) {
        return (d == null) ? "" : SystemConf.getDate(d) + " " + SystemConf.getTime(d);
    }

    private static String yesNo(boolean b) {
        return MessageUtils.getMessage(b ? "AssignmentSummary.Yes" : "AssignmentSummary.No");
    }
}
