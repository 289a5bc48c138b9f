package telnoTro.authorize;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.pm.dto.RolePrivilegesDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.session.auth.SecurityServiceFactory;

import gateway.Assignment;
import gateway.Student;
import gateway.StudentGateway;

import java.io.File;

import proctoredTest.QuestionSheet;

import skin.QuestionFrame;

import telnoTro.Login;

import test.Test;

/**
 * A proctor's login at the student's test: the proctor gives a login and password, and when they
 * belong to a proctor (or higher) of the class, the student is allowed what the request asks
 * (the request attribute or field modeRequested): ALLOW_NEW_TEST starts the test, ALLOW_GRADING
 * has the test in progress graded by telnoTro.Login. The field authorizeMessage says why the
 * proctor is needed.
 */
public class Authorize extends QuestionSheet {

    static final File AUTHORIZE = new File(Login.GRADE_PROCTORED_TEST, "authorize.html");

    public static final String ACTION_AUTHORIZE = "authorize";
    public static final String ACTION_CANCEL = "cancel";

    public void run() {
        StudentGateway.AUTHORIZATION_TYPE mode = getModeRequested();
        if (mode == null || mode == StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING) {
            die(MessageUtils.getMessage("Authorize.Error.NoModeRequested"));
        }
        hide("modeRequested", mode.name());
        hide("testName", testName);
        hide("testId", String.valueOf(testId));
        String[] carried = { "requestedTest", "requestedTestId", "show-results", "authorizeMessage" };
        for (int i = 0; i < carried.length; i++) {
            if (cgi.getProperty(carried[i]) != null) {
                hide(carried[i]);
            }
        }

        String action = cgi.getProperty("actionID", "");
        if (action.equals(ACTION_CANCEL)) {
            cgi.put("actionID", "");
            if (active != null) {
                run(Test.class);
            } else {
                QuestionFrame fr = new QuestionFrame(this);
                fr.setModuleTitle(testName);
                fr.setContent(CLOSE_AND_REFOCUS);
                fr.manage();
            }
            return;
        }
        if (action.equals(ACTION_AUTHORIZE)) {
            String login = cgi.getProperty("proctorLogin", "").trim();
            String password = cgi.getProperty("proctorPassword", "");
            cgi.remove("proctorPassword");
            UserDTO proctor = null;
            try {
                proctor = SecurityServiceFactory.service().authenticate(login, password);
            } catch (Exception e) {
                cgi.put("error", MessageUtils.getMessage("Authorize.Error.InvalidLogin"));
            }
            if (proctor != null) {
                if (proctor.getId() == student.getId() || !isProctor(proctor)) {
                    cgi.put("error", MessageUtils.getMessage("Authorize.Error.NotAProctor", new Object[] { login }));
                } else {
                    allow(mode, proctor);
                    return;
                }
            }
        }
        showForm();
    }

    /**
     * What the request asks a proctor to allow: the request attribute modeRequested, set by the
     * handler that needs the proctor, or else the field of that name; null if neither names a
     * kind of authorization.
     */
    private StudentGateway.AUTHORIZATION_TYPE getModeRequested() {
        Object mode = getHttpServletRequest().getAttribute("modeRequested");
        if (mode == null) {
            mode = cgi.getProperty("modeRequested");
        }
        if (mode == null) {
            return null;
        }
        try {
            return StudentGateway.AUTHORIZATION_TYPE.valueOf(mode.toString().trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Whether the user is a proctor, instructor or administrator of the student's class, or an
     * administrator of the system.
     */
    private boolean isProctor(UserDTO user) {
        RolePrivilegesDTO role = Context.getCurrentRole(user, getClassConf().getClassId());
        if (role != null && role.atLeast(Role.PROCTOR)) {
            return true;
        }
        RolePrivilegesDTO systemRole = user.getSystemRole();
        return systemRole != null && systemRole.isAdminRole();
    }

    /**
     * Allows the student what the proctor was asked, and goes on: grading by telnoTro.Login, or
     * the start of the test.
     */
    private void allow(StudentGateway.AUTHORIZATION_TYPE mode, UserDTO proctor) {
        cgi.remove("proctorLogin");
        cgi.remove("authorizeMessage");
        if (mode == StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING) {
            if (active == null) {
                die(MessageUtils.getMessage("Login.NoUngradedTestRecord1")
                    + MessageUtils.getMessage("Login.NoUngradedTestRecord2"));
            }
            student.setAllow(mode, active.getAnswerSheet().getAssignment(), proctor);
            cgi.put("actionID", Test.ACTION_GRADE);
            run(Login.class);
        } else {
            Assignment asgn = (testId > 0) ? getClassConf().getAssignmentByAssignmentClassId(testId)
                : getClassConf().getAssignmentByName(testName);
            if (asgn == null) {
                die(MessageUtils.getMessage("Test.Error.UnknownAssignment", new Object[] { testName }));
            }
            student.setAllow(mode, asgn, proctor);
            cgi.put("actionID", "");
            run(Test.class);
        }
    }

    private void showForm() {
        Student.ActiveTestRecord a = active;
        cgi.put("studentName", quoteEscape(student.getFullName()));
        cgi.put("studentLogin", quoteEscape(student.getLogin()));
        cgi.put("testName", quoteEscape(a != null ? a.getAssignmentClassName() : testName));
        if (cgi.getProperty("authorizeMessage") == null) {
            cgi.put("authorizeMessage", MessageUtils.getMessage("Authorize.Message"));
        }
        QuestionFrame fr = new QuestionFrame(this);
        fr.setAction(Authorize.class.getName());
        fr.setModuleTitle(MessageUtils.getMessage("Authorize.Title"));
        fr.setContent(AUTHORIZE);
        fr.addButton(ACTION_CANCEL, MessageUtils.getMessage("Authorize.Button.Cancel"), "doAction('" + ACTION_CANCEL + "')", "");
        fr.addButton(ACTION_AUTHORIZE, MessageUtils.getMessage("Authorize.Button.Authorize"),
                     "doAction('" + ACTION_AUTHORIZE + "')", "");
        fr.manage();
    }
}
