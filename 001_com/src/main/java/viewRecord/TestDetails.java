package viewRecord;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.AnswerSheet;
import gateway.Student;

import java.io.File;

import proctoredTest.QuestionSheet;

import skin.QuestionFrame;

import telnoTro.Login;

/**
 * The details of the test a student last finished: each question with the response, its
 * feedback and its grade, as the assignment's feedback policy allows. The page's buttons go back
 * to the grade (telnoTro.Login) or close the test window.
 */
public class TestDetails extends QuestionSheet {

    static final File DETAILS = new File(ViewRecord.VIEW_RECORD, "details.html");

    public void run() {
        Student.TestRecord tr = student.getTestRecord();
        if (tr == null) {
            die(MessageUtils.getMessage("Login.NoTestRecordsInMemory"));
        }
        AnswerSheet sheet = tr.getAnswerSheet();
        if (sheet.getAssignment() == null || !ViewRecord.isDetailsShown(sheet.getAssignment())) {
            die(MessageUtils.getMessage("TestDetails.NotShown"));
        }
        String name = tr.getAssignmentClassName();
        cgi.put("details", ViewRecord.displayTestDetails(sheet));
        cgi.put("className", quoteEscape(getClassName()));
        cgi.put("testName", name);
        cgi.put("testId", String.valueOf(tr.getAssignmentClassId()));
        hide("testName");
        hide("testId");

        QuestionFrame fr = new QuestionFrame(this);
        fr.setAction(Login.class.getName());
        fr.setModuleTitle(name);
        fr.setContent(DETAILS);
        fr.setActiveButton("MenuItem.actions.assignment.viewgrade", true);
        fr.setActiveButton("MenuItem.actions.assignment.quit_save", true);
        fr.manage();
    }
}
