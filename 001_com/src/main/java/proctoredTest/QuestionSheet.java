package proctoredTest;

import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Student;
import gateway.StudentGateway;

import java.io.File;

/**
 * Base of the handlers that work on a student's answer sheet: the test page, proctored grading
 * and the record details. It finds the student's test in progress and the assignment the
 * request names (the fields testName and testId, the assignment class id), which default to
 * those of the test in progress.
 */
public abstract class QuestionSheet extends StudentGateway {

    /**
     * The folder of the proctored-test page templates.
     */
    public static final File PROCTORED_TEST = new File(SystemConf.MODULES, "proctoredTest");

    /**
     * The page that closes the test window and brings back the window that opened it.
     */
    public static final File CLOSE_AND_REFOCUS = new File(PROCTORED_TEST, "closeAndRefocus.html");

    /**
     * The student's test in progress in the class, or null.
     */
    protected Student.ActiveTestRecord active;

    /**
     * The name of the assignment the request is about.
     */
    protected String testName;

    /**
     * The assignment class id of the assignment the request is about, or 0.
     */
    protected long testId;

    public void init() {
        super.init();
        active = student.getActive();
        testName = cgi.getProperty("testName");
        try {
            testId = Long.parseLong(cgi.getProperty("testId", "0").trim());
        } catch (NumberFormatException e) {
            testId = 0;
        }
        if (active != null && (testName == null || testName.length() == 0) && testId <= 0) {
            testName = active.getAssignmentClassName();
            testId = active.getAssignmentClassId();
        }
        if (testName == null) {
            testName = "";
        }
    }
}
