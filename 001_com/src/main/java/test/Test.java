package test;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.lti.util.LtiUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.ws.util.WsUtils;

import configureTest.criterion.Criterion;

import gateway.AnswerSheet;
import gateway.Assignment;
import gateway.ClassConf;
import gateway.QuestionGroup;
import gateway.StudentGateway;
import gateway.question.Version;
import gateway.response.StoredResponse;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import proctoredTest.QuestionSheet;

import skin.QuestionFrame;

import telnoTro.Login;
import telnoTro.authorize.Authorize;

import util.PersistResponse;

/**
 * The test page of a student: starts the assignment the request names (testId, the assignment
 * class id, or testName) when its mode and restrictions allow it, or resumes the test in
 * progress, shows its questions page by page and keeps the responses. Grading is handed on:
 * a proctored test is graded by telnoTro.Login once a proctor allows it; any other test is
 * graded here, recorded, its grade sent out, and its result shown by telnoTro.Login.
 */
public class Test extends QuestionSheet {

    static final File TEST = new File(SystemConf.MODULES, "test");

    static final File QUESTIONS = new File(TEST, "questions.html");

    public static final String ACTION_NEXT = "next";
    public static final String ACTION_PREVIOUS = "previous";
    public static final String ACTION_GRADE = "grade";
    public static final String ACTION_QUIT_SAVE = "quit_save";

    public void run() {
        String action = cgi.getProperty("actionID", "");
        Assignment requested = findAssignment();

        if (active == null) {
            if (action.length() > 0 && !action.equals("start")) {
                // a page of a test that has ended since
                die(MessageUtils.getMessage("Test.Error.NoTestInProgress"));
            }
            if (requested == null) {
                die(MessageUtils.getMessage("Test.Error.UnknownAssignment",
                    new Object[] { testName.length() > 0 ? testName : String.valueOf(testId) }));
            }
            start(requested);
            showPage(0);
            return;
        }
        if (requested != null && requested.getAssignmentClassId() != active.getAssignmentClassId()) {
            die(MessageUtils.getMessage("Test.Error.OtherTestInProgress",
                new Object[] { active.getAssignmentClassName() }));
        }
        testName = active.getAssignmentClassName();
        testId = active.getAssignmentClassId();

        AnswerSheet sheet = active.getAnswerSheet();
        keepResponses(sheet);

        if (timeIsUp(sheet.getAssignment())) {
            popup(MessageUtils.getMessage("Test.TimeIsUp"));
            grade();
            return;
        }

        int page = getPage(sheet, cgi.getProperty("page"));
        if (action.equals(ACTION_NEXT)) {
            showPage(page + 1);
        } else if (action.equals(ACTION_PREVIOUS)) {
            showPage(page - 1);
        } else if (action.equals(ACTION_GRADE)) {
            grade();
        } else if (action.equals(ACTION_QUIT_SAVE)) {
            active.save(firstQuestion(sheet, page));
            QuestionFrame fr = new QuestionFrame(this);
            fr.setModuleTitle(testName);
            fr.setContent(CLOSE_AND_REFOCUS);
            fr.manage();
        } else if (cgi.getProperty("page") != null) {
            showPage(page);
        } else {
            // resume where the student left off
            showPage(pageOf(sheet, active.getLastQuestionWorked()));
        }
    }

    /**
     * The assignment the request names by testId (its assignment class id) or, without one, by
     * testName; null if the class has no such assignment.
     */
    private Assignment findAssignment() {
        ClassConf cc = getClassConf();
        if (testId > 0) {
            return cc.getAssignmentByAssignmentClassId(testId);
        }
        String name = cgi.getProperty("testName");
        if (name != null && name.trim().length() > 0) {
            return cc.getAssignmentByName(name.trim());
        }
        return null;
    }

    /**
     * Starts a test of the assignment when its restrictions allow it; ends the handler with the
     * reason otherwise. A proctored assignment that needs a proctor to start it is handed to
     * Authorize until a proctor has allowed it.
     */
    private void start(Assignment asgn) {
        testName = asgn.getName();
        testId = asgn.getAssignmentClassId();
        if (countQuestions(asgn) == 0) {
            die(MessageUtils.getMessage("Test.Error.EmptyAssignment", new Object[] { testName }));
        }
        Date now = new Date();
        if (!asgn.isVisible() || (asgn.getStart() != null && now.before(asgn.getStart()))
                || (asgn.getEnd() != null && now.after(asgn.getEnd()))) {
            die(MessageUtils.getMessage("Test.Error.NotAvailable", new Object[] { testName }));
        }
        Assignment.Mode mode = asgn.getMode();
        if (!asgn.isReworkable() && (mode == Assignment.Mode.PROCTORED || mode == Assignment.Mode.UNPROCTORED)
                && taken(asgn.getAssignmentContentId())) {
            die(MessageUtils.getMessage("Test.Error.AlreadyTaken", new Object[] { testName }));
        }
        if (!policyMet(asgn)) {
            StringBuffer sb = new StringBuffer();
            asgn.getRestrictionString(sb);
            die(MessageUtils.getMessage("Test.Error.RestrictionsNotMet", new Object[] { testName }) + "\n" + sb);
        }
        if (mode == Assignment.Mode.PROCTORED && asgn.isStartAuthorizationRequired()
                && !student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST, asgn)) {
            hide("testName", testName);
            hide("testId", String.valueOf(testId));
            cgi.put("authorizeMessage", MessageUtils.getMessage("Test.NeedProctorAuthorization"));
            getHttpServletRequest().setAttribute("modeRequested", StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST.name());
            run(Authorize.class);
            die();
        }

        active = student.startTest(asgn, getHttpServletRequest().getRemoteAddr());
        if (active == null) {
            die(MessageUtils.getMessage("Test.Error.CannotStart", new Object[] { testName }));
        }
        Context context = Context.getContext(getHttpServletRequest());
        if (context != null && context.isLtiLaunch()) {
            active.setExternalData(context.getLtiLaunch().getExternalData());
        }
        if (student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST, asgn)) {
            // a proctor's permission serves one test
            student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING, asgn, null);
        }
    }

    /**
     * The number of questions a sheet of the assignment holds.
     */
    private static int countQuestions(Assignment asgn) {
        int count = 0;
        for (int g = 0; g < asgn.size(); g++) {
            QuestionGroup group = asgn.getQuestionGroup(g);
            count += Math.min(group.getSelect(), group.getQuestions().size());
        }
        return count;
    }

    /**
     * Whether the student has a finished test of the assignment (by content id) in this class.
     */
    private boolean taken(long contentId) {
        return bestScore(contentId) != null;
    }

    private Double bestScore(long contentId) {
        try {
            return ServiceFactory.testRecordService().getBestScore(getClassConf().getClassId(), student.getId(), contentId);
        } catch (ServiceProviderException e) {
            log.error("Could not read the best score of " + student.getLogin() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Whether the assignment's advanced policy lets the student start it: in every AND group one
     * of its alternatives holds. An assignment "has been taken" when the student has a finished
     * test of it; it "has been passed" when, for a pass/fail assignment, the best score reaches
     * its passing score (a percentage of its total), and otherwise once it has been taken.
     */
    private boolean policyMet(Assignment asgn) {
        long currentAnd = -1;
        boolean groupMet = true;
        for (AssignmentAdvancedPolicyDTO p : asgn.getAdvancedPolicy()) {
            if (p.getAndId() != currentAnd) {
                if (!groupMet) {
                    return false;
                }
                currentAnd = p.getAndId();
                groupMet = false;
            }
            if (!groupMet && criterionMet(p)) {
                groupMet = true;
            }
        }
        return groupMet;
    }

    private boolean criterionMet(AssignmentAdvancedPolicyDTO p) {
        Double best = bestScore(p.getAssignmentId());
        boolean met;
        if (p.getKeyword() == Criterion.PASSED) {
            Assignment other = getClassConf().getAssignmentByContentId(p.getAssignmentId());
            if (best == null) {
                met = false;
            } else if (other != null && other.isPassFail()) {
                double total = other.getRawTotal().doubleValue();
                met = total > 0 && 100 * best.doubleValue() / total >= other.getPassingScore();
            } else {
                met = true;
            }
        } else {
            met = best != null;
        }
        return p.has() ? met : !met;
    }

    private boolean timeIsUp(Assignment asgn) {
        if (asgn == null || !asgn.isTimeLimited() || active.getStart() == null) {
            return false;
        }
        long end = active.getStart().getTime() + asgn.getTimeLimit() * 60000L;
        return System.currentTimeMillis() > end;
    }

    /**
     * The number of questions on a page.
     */
    private static int perPage(AnswerSheet sheet) {
        int n = sheet.getAssignment().getQuPerPage();
        return (n > 0) ? n : Math.max(1, sheet.getSize());
    }

    private static int pageCount(AnswerSheet sheet) {
        int n = perPage(sheet);
        return Math.max(1, (sheet.getSize() + n - 1) / n);
    }

    private static int pageOf(AnswerSheet sheet, int question) {
        return Math.max(0, question) / perPage(sheet);
    }

    private static int firstQuestion(AnswerSheet sheet, int page) {
        return page * perPage(sheet);
    }

    private static int getPage(AnswerSheet sheet, String value) {
        try {
            return Math.max(0, Math.min(pageCount(sheet) - 1, Integer.parseInt(value.trim())));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Keeps the responses sent with the page. Question i's fields are named "ans.&lt;i + 1&gt;";
     * its field "ans.&lt;i + 1&gt;.type" says it was on the page. A stored response (the click
     * on a clickable image) is taken from util.PersistResponse under the key of the question's
     * version, or else from the field "ans.&lt;i + 1&gt;" itself; without either the response
     * kept before stays.
     */
    private void keepResponses(AnswerSheet sheet) {
        for (int i = 0; i < sheet.getSize(); i++) {
            String id = "ans." + (i + 1);
            String type = cgi.getProperty(id + ".type");
            if (type == null || !type.equals(StoredResponse.getType())) {
                continue;
            }
            Version v = sheet.getVersion(i);
            String value = (v == null) ? null : PersistResponse.getResponse(v.getLocal(), true);
            String[] values = (value != null) ? new String[] { value } : cgi.getMultipartProperty(id);
            if (values != null) {
                sheet.setResponse(i, new StoredResponse(student, values));
            }
        }
    }

    /**
     * Shows a page of the test's questions and keeps the test as it is now.
     */
    private void showPage(int page) {
        AnswerSheet sheet = active.getAnswerSheet();
        Assignment asgn = sheet.getAssignment();
        int pages = pageCount(sheet);
        page = Math.max(0, Math.min(pages - 1, page));
        int first = firstQuestion(sheet, page);
        int last = Math.min(sheet.getSize(), first + perPage(sheet));

        StringBuilder sb = new StringBuilder();
        for (int i = first; i < last; i++) {
            sb.append("<div class=\"question\">\n<h3>").append(MessageUtils.getMessage("Grade.Question")).append(" ")
              .append(i + 1).append("</h3>\n");
            sb.append(sheet.getQuestionInHTML(i, getHttpServletRequest()));
            sb.append("</div>\n");
        }
        cgi.put("questions", sb.toString());
        cgi.put("pageNumber", String.valueOf(page + 1));
        cgi.put("pageCount", String.valueOf(pages));
        cgi.put("className", quoteEscape(getClassName()));
        cgi.put("testName", testName);
        cgi.put("modeDescription", asgn.getModeDescription());
        if (asgn.isTimeLimited() && active.getStart() != null) {
            Date end = new Date(active.getStart().getTime() + asgn.getTimeLimit() * 60000L);
            cgi.put("endTime", SystemConf.getTime(end));
        } else {
            cgi.remove("endTime");
        }
        hide("testName", testName);
        hide("testId", String.valueOf(testId));
        hide("page", String.valueOf(page));

        if (!active.save(first)) {
            popup(MessageUtils.getMessage("Test.Error.CannotSave"));
        }

        QuestionFrame fr = new QuestionFrame(this);
        fr.setModuleTitle(testName);
        fr.setContent(QUESTIONS);
        fr.setActiveButton("MenuItem.actions.assignment.previous", page > 0);
        fr.setActiveButton("MenuItem.actions.assignment.next", page < pages - 1);
        fr.setActiveButton("MenuItem.actions.assignment.quit_save", true);
        fr.setActiveButton("MenuItem.actions.assignment.grade", true);
        fr.manage();
    }

    /**
     * Grades the test: a proctored test through telnoTro.Login, which waits for a proctor's
     * permission; any other here, after which it is recorded, the instructor mailed, the grade
     * sent out, and the result shown by telnoTro.Login.
     */
    private void grade() {
        hide("testName", testName);
        hide("testId", String.valueOf(testId));
        if (active.getMode() == Assignment.Mode.PROCTORED) {
            cgi.put("actionID", ACTION_GRADE);
            run(Login.class);
            return;
        }

        active.grade();
        try {
            Login.sendEmailNotification(student);
        } catch (IOException e) {
            popup(MessageUtils.getMessage("Login.UnableToEmailInstructor"));
        }
        if (active.record() == 0) {
            die(MessageUtils.getMessage("Login.ErrorSavingTest"));
        }
        ClassConf cc = getClassConf();
        WsUtils.pushGrade(cc, student, active);
        Context context = Context.getContext(getHttpServletRequest());
        if (context != null && context.isLtiLaunch()) {
            LtiUtils.pushGrade(cc, student, active);
        }

        cgi.put("actionID", "viewgrade");
        run(Login.class);
    }
}
