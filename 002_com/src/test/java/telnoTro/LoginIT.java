/*
 * Drives a student's browser through a proctored test that must be authorized before it is graded.
 * The grade request first returns a proctor form, then a wrong password and a login that is not a
 * proctor are both refused, and finally the instructor's correct login grades the test. Graded
 * records are counted in the database between steps, and the instructor's mail is checked at the
 * end.
 */
package telnoTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tallezo.mapleta.WebApp;

import test.Classroom;
import test.TestIT;

/**
 * A proctored test is graded only once a proctor of the class authorizes it; then it is recorded
 * and the instructor is mailed. No grade push target is set up, so none is sent.
 */
public class LoginIT {

	/**
	 * The class, its users and its tests, shared by both tests and built once after the web app
	 * starts.
	 */
	static Classroom room;

	@BeforeClass
	public static void setUp() throws Exception {
		WebApp.start();
		room = new Classroom();
	}

	/**
	 * Counts the testrecord rows for the user whose active flag is false, which this test treats
	 * as graded attempts.
	 */
	private static int gradedRecords(long userId) throws Exception {
		try (Connection c = Classroom.db()) {
			ResultSet rs = Classroom.query(c, "SELECT count(*) FROM testrecord WHERE userid = ? AND active = false", userId);
			rs.next();
			return rs.getInt(1);
		}
	}

	private static boolean mailedTo(String address) throws Exception {
		// Waits up to 5000 ms for at least one message, then looks through every recipient of
		// every received message for an exact match.
		WebApp.mail().waitForIncomingEmail(5000, 1);
		for (MimeMessage m : WebApp.mail().getReceivedMessages())
			for (Address a : m.getAllRecipients())
				if (a.toString().equals(address))
					return true;
		return false;
	}

	@Test
	public void proctoredTestIsGradedOnlyAfterAProctorAuthorizesIt() throws Exception {
		WebApp.Browser b = room.enter(room.student);
		String page = b.get("modules/test.Test?testId=" + room.proctored);
		page = b.post("modules/test.Test", TestIT.join(TestIT.click(b, page, Classroom.RIGHT), "actionID", "grade",
				"page", "0", "testId", String.valueOf(room.proctored)));
		assertTrue(page, page.contains("A proctor must allow the grading") && page.contains("proctorPassword"));
		// No graded record may exist while authorization is still pending.
		assertEquals(0, gradedRecords(room.studentId));

		// The array ends with the key proctorLogin, so join appends the login value next and then
		// the password pair.
		String[] form = { "modeRequested", TestIT.field(page, "modeRequested"), "testId", String.valueOf(room.proctored),
				"actionID", "authorize", "proctorLogin" };
		page = b.post("modules/telnoTro.authorize.Authorize", TestIT.join(form, room.instructor, "proctorPassword", "wrong"));
		assertTrue(page, page.contains("The proctor login or password is wrong."));
		page = b.post("modules/telnoTro.authorize.Authorize",
				TestIT.join(form, room.student, "proctorPassword", Classroom.PASSWORD));
		assertTrue(page, page.contains(room.student + " is not a proctor of this class."));
		// Neither refused attempt may have recorded a grade.
		assertEquals(0, gradedRecords(room.studentId));

		page = b.post("modules/telnoTro.authorize.Authorize",
				TestIT.join(form, room.instructor, "proctorPassword", Classroom.PASSWORD));
		assertTrue(page, page.contains("Your grade"));
		// The click on the right answer earns the full score of 1.0.
		assertEquals(1.0, TestIT.score(room.studentId, room.proctored), 0);
		assertTrue("the instructor is mailed", mailedTo(room.instructor + "@localhost"));
	}

	@Test
	public void gradingWithoutATestInProgressIsRefused() throws Exception {
		WebApp.Browser b = room.enter(room.instructor);
		// The instructor's session has no test in progress when it asks for grading.
		String page = b.post("modules/telnoTro.Login", "actionID", "grade");
		assertTrue(page, page.contains("There is no test to grade."));
	}
}
