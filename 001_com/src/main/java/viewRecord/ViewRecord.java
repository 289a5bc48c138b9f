package viewRecord;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.roleprivileges.RolePrivileges;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;

import gateway.AnswerSheet;
import gateway.Assignment;
import gateway.ClassConf;
import gateway.Gateway;
import gateway.Grade;
import gateway.Student;

import java.io.File;
import java.text.NumberFormat;
import java.util.Date;

import skin.StdFrame;

/**
 * Shows a test record of the class (the field testRecordId): who took which assignment when,
 * its grade and, where the assignment's feedback policy lets the viewer see them, its details,
 * each question with the response and its grade. Students see their own records; proctors,
 * instructors and administrators see every record of the class.
 */
public class ViewRecord extends Gateway {

    /**
     * The folder of the record page templates.
     */
    public static final File VIEW_RECORD = new File(SystemConf.MODULES, "viewRecord");

    static final File RECORD = new File(VIEW_RECORD, "record.html");

    public void run() {
        Context context = Context.getContext(getHttpServletRequest());
        ClassConf cc = getClassConf();
        long id;
        try {
            id = Long.parseLong(cgi.getProperty("testRecordId", "").trim());
        } catch (NumberFormatException e) {
            id = 0;
        }
        TestRecordDTO dto = null;
        try {
            dto = (id > 0) ? (TestRecordDTO) ServiceFactory.testRecordService().findByTheId(id) : null;
        } catch (Exception e) {
            log.error("Could not read test record " + id + ": " + e.getMessage());
        }
        if (dto == null || cc == null || dto.getClassId() != cc.getClassId()) {
            die(MessageUtils.getMessage("ViewRecord.Error.UnknownRecord"));
        }
        boolean staff = (context.getRole() != null && context.getRole().atLeast(Role.PROCTOR)) || context.isSystemAdmin();
        boolean own = dto.getUserId() == context.getUser().getId();
        if (!own && !staff) {
            die(MessageUtils.getMessage("ViewRecord.Error.NotAllowed"));
        }
        UserDTO user = context.getUser();
        if (!own) {
            try {
                user = (UserDTO) ServiceFactory.profileService().findByTheId(dto.getUserId());
            } catch (Exception e) {
                user = null;
            }
            if (user == null) {
                die(MessageUtils.getMessage("ViewRecord.Error.UnknownRecord"));
            }
        }
        Student student = new Student(user, cc);
        Student.TestRecord tr = student.getTestRecordById(id);
        if (tr == null || tr.getAssignment() == null) {
            die(MessageUtils.getMessage("ViewRecord.Error.UnknownRecord"));
        }
        AnswerSheet sheet = tr.getAnswerSheet();
        Assignment asgn = sheet.getAssignment();

        cgi.put("studentName", quoteEscape(student.getFullName()));
        cgi.put("studentLogin", quoteEscape(student.getLogin()));
        cgi.put("className", quoteEscape(cc.getClassName()));
        cgi.put("testName", quoteEscape(asgn.getName()));
        cgi.put("testRecordId", String.valueOf(id));
        cgi.put("start", dateTime(tr.getStart()));
        cgi.put("lastAction", dateTime(tr.getLastAction()));
        cgi.put("active", String.valueOf(tr.isActive()));
        boolean gradeShown = staff || asgn.getFeedbackPolicy().isGradeReported();
        if (gradeShown && !tr.isActive()) {
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(2);
            cgi.put("score", nf.format(tr.getScore().doubleValue()));
            cgi.put("result", Grade.getGrade(sheet).report());
        }
        if (staff) {
            cgi.put("details", displayTestDetails(sheet, null));
        } else if (!tr.isActive() && isDetailsShown(asgn)) {
            cgi.put("details", displayTestDetails(sheet));
        }

        StdFrame fr = new StdFrame(this);
        fr.setModuleTitle(MessageUtils.getMessage("ViewRecord.Title"));
        fr.setContent(RECORD);
        fr.manage();
    }

    private static String dateTime(Date d) {
        return (d == null) ? "" : SystemConf.getDate(d) + " " + SystemConf.getTime(d);
    }

    /**
     * Whether a student may see the details of a graded test of the assignment: not while its
     * feedback is delayed, nor when it shows neither comments nor answers.
     */
    public static boolean isDetailsShown(Assignment asgn) {
        Assignment.FeedbackPolicy fbPolicy = (asgn != null) ? asgn.getFeedbackPolicy() : new Assignment.FeedbackPolicy();
        if (fbPolicy.isDelayedFeedback()) {
            return false;
        }
        return !(fbPolicy.getCommentPolicy() == 3 && fbPolicy.getAnswerPolicy() == 3);
    }

    /**
     * The details of a graded sheet as a student sees them: each question, the response with the
     * feedback the assignment's policy allows, and its grade.
     */
    public static String displayTestDetails(AnswerSheet sheet) {
        return displayTestDetails(sheet, RolePrivileges.getRolePrivileges(Role.STUDENT));
    }

    /**
     * The details of a graded sheet for a viewer of the given role: each question, the response
     * with its feedback (all of it for any role but a student's, and for no role), and its grade.
     */
    public static String displayTestDetails(AnswerSheet sheet, RolePrivilegesDTO role) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sheet.getSize(); i++) {
            sb.append("<div class=\"question\">\n<h3>").append(MessageUtils.getMessage("Grade.Question")).append(" ")
              .append(i + 1).append(": ").append(nf.format(sheet.getGrade(i) * sheet.getWeighting(i)))
              .append("/").append(nf.format(sheet.getWeighting(i))).append("</h3>\n");
            try {
                sb.append(sheet.getQuestionInHTML(i, role));
            } catch (RuntimeException e) {
                sb.append("<p class=\"error\">").append(quote(e.getMessage())).append("</p>\n");
            }
            sb.append("</div>\n");
        }
        return sb.toString();
    }

    private static String quote(String s) {
        return server.cgi.CGI.quoteEscape(s);
    }
}
