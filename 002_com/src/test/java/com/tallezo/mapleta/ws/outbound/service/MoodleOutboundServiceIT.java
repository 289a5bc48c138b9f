/*
 * Points the running web app at a local grade receiver by setting web service fields through
 * WebAppSettings. It then lets a student take a test, or an admin export a gradebook, and checks
 * what the receiver got. Each test calls WebApp.start first, and the after method puts the
 * settings back and stops the receiver if one was started. A failed push is produced by sending to
 * a port with nothing listening and then watching the app's mail.
 */
package com.tallezo.mapleta.ws.outbound.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.gbk.GbkClass;
import com.tallezo.mapleta.ws.WebAppSettings;

import stubs.moodle.GradeReceiver;
import test.Classroom;
import test.TestIT;

/**
 * Grades pushed to Moodle (the stand-in receiver): the grade of a test as it is graded, the
 * class table of the gradebook on request, and the administrator's mail when the push fails.
 */
public class MoodleOutboundServiceIT {

	private final WebAppSettings settings = new WebAppSettings();
	/**
	 * Set by receiver, so restore knows whether there is one to stop.
	 */
	private GradeReceiver receiver;

	/** Active web services towards a Moodle site at the port, with both pushes allowed. */
	private void moodleAt(int port) throws Exception {
		// Every value is given as text and converted to the field's type by WebAppSettings.set,
		// which also keeps the first old value for restore.
		settings.set("WS_ACTIVE_ALLOWED", "true");
		settings.set("WS_PUSH_GRADE_ALLOWED", "true");
		settings.set("WS_PUSH_GRADELIST_ALLOWED", "true");
		settings.set("WS_SERVER_TYPE", "2");
		settings.set("WS_SERVER_URL", "http://localhost:" + port + "/");
		settings.set("WS_PASSWORD", "moodle secret");
	}

	private GradeReceiver receiver() throws Exception {
		receiver = new GradeReceiver(0, "moodle secret");
		receiver.start();
		// The receiver is started on port 0, and the app is pointed at whichever port getPort
		// reports.
		moodleAt(receiver.getPort());
		return receiver;
	}

	@After
	public void restore() throws Exception {
		settings.restore();
		if (receiver != null)
			receiver.stop();
	}

	/** The student takes the unproctored assignment: the first answer right, the second wrong. */
	private static void takeTest(Classroom room) throws Exception {
		WebApp.Browser b = room.enter(room.student);
		String page = b.get("modules/test.Test?testId=" + room.unproctored);
		// Page 0 is answered right and left with next, and page 1 is answered wrong and graded, so
		// the expected score is 1.0 of 2.0.
		page = b.post("modules/test.Test", TestIT.join(TestIT.click(b, page, Classroom.RIGHT), "actionID", "next",
				"page", "0", "testId", String.valueOf(room.unproctored)));
		page = b.post("modules/test.Test", TestIT.join(TestIT.click(b, page, Classroom.WRONG), "actionID", "grade",
				"page", "1", "testId", String.valueOf(room.unproctored)));
		assertTrue(page, page.contains("Your grade"));
	}

	@Test
	public void gradedTestIsPushedToTheReceiver() throws Exception {
		WebApp.start();
		GradeReceiver moodle = receiver();
		Classroom room = new Classroom();
		takeTest(room);
		List<String> grades = moodle.getGrades();
		assertEquals(grades.toString(), 1, grades.size());
		// The title is Unproctored followed by the room name from its eighth character on.
		assertEquals("/mod/mapleta/grade_receiver.php class=" + room.cid + " assignment=" + room.unproctored
				+ " \"Unproctored " + room.name.substring(7) + "\" login=" + room.student + " score=1.0/2.0", grades.get(0));
	}

	@Test
	public void failedPushMailsTheAdministrator() throws Exception {
		WebApp.start();
		int down;
		// Binding port 0 and closing the socket at once yields a local port nothing listens on, so
		// the push cannot connect.
		try (ServerSocket free = new ServerSocket(0)) {
			down = free.getLocalPort();
		}
		moodleAt(down);
		settings.set("WS_EMAIL_ON_ERROR", "true");
		settings.set("WS_EMAILS", "wsadmin@localhost");
		Classroom room = new Classroom();
		takeTest(room);
		MimeMessage mail = null;
		// The mail may arrive after the page, so the loop polls up to 50 times, 100 ms apart,
		// about five seconds in all, for a notice naming this student.
		for (int i = 0; i < 50 && mail == null; i++) {
			for (MimeMessage m : WebApp.mail().getReceivedMessages())
				if (m.getSubject().endsWith("grade transfer failed") && String.valueOf(m.getContent()).contains(room.student))
					mail = m;
			Thread.sleep(100);
		}
		assertTrue("a failure notice", mail != null);
		String to = java.util.Arrays.toString(mail.getRecipients(Message.RecipientType.TO));
		// The notice goes both to the configured address and to the instructor's local address.
		assertTrue(to, to.contains("wsadmin@localhost") && to.contains(room.instructor + "@localhost"));
		assertTrue(String.valueOf(mail.getContent()),
				String.valueOf(mail.getContent()).contains("The grade receiver cannot be reached."));
	}

	/** A gbk class whose quiz Alpha has 8 and Beta 5 of 10 on, with the receiver running. */
	private GbkClass gradedClass(String tag) throws Exception {
		WebApp.start();
		receiver();
		GbkClass gbk = new GbkClass(tag);
		gbk.record(gbk.student("Alpha", "Ann"), 8, 20);
		gbk.record(gbk.student("Beta", "Bob"), 5, 10);
		return gbk;
	}

	@Test
	public void classTablePushSendsEachGradeOfTheClass() throws Exception {
		GbkClass gbk = gradedClass("gbkPush");
		// Resets the search panel, selects the quiz and exports the class table, and the result
		// counts the two students' grades.
		gbk.admin.get("gbk/SearchGrades.do?reset.panel=true");
		gbk.admin.get("gbk/SearchGrades.do?assignmentSelection=" + gbk.assignmentId);
		String page = gbk.admin.get("gbk/RefreshClassTable.do?export=cms");
		assertTrue(page, page.contains("<p id=\"exportResult\">Received 2 grade(s).</p>"));
		String sent = String.join("\n", receiver.getGrades());
		assertTrue(sent, sent.contains("/mod/mapleta/gradelist_receiver.php class=" + gbk.cid)
				&& sent.contains("login=" + gbk.uid("Alpha") + " score=8.0/10.0")
				&& sent.contains("login=" + gbk.uid("Beta") + " score=5.0/10.0"));
	}

	@Test
	public void classicGradebookExportPushesTheClassTable() throws Exception {
		GbkClass gbk = gradedClass("classicPush");
		gbk.admin.get("gradebook/BasicGradebookDisplay.do?cid=" + gbk.cid
				+ "&showStudents=true&active=1&resultType=0&assignmentSelection=" + gbk.assignmentId);
		// the table's own sort link sends no assignments; the export link still sends the shown ones
		String page = gbk.admin.get("gradebook/BasicGradebookDisplay.do?sort=sn&dir=asc");
		// The export link is taken from the sorted page and its &amp; undone before it is
		// requested, and the sort alone must not have exported.
		Matcher link = Pattern.compile("<a href=\"/mapleta/([^\"]*gradeexport=y[^\"]*)\">Export to the LMS</a>").matcher(page);
		assertTrue(page, link.find() && !page.contains("Export: true"));
		page = gbk.admin.get(link.group(1).replace("&amp;", "&"));
		assertTrue(page, page.contains("Export result: Received 2 grade(s)."));
		String sent = String.join("\n", receiver.getGrades());
		assertTrue(sent, sent.contains("gradelist_receiver.php class=" + gbk.cid + " ")
				&& sent.contains(" \"Quiz\" login=" + gbk.uid("Alpha") + " score=8.0/10.0"));
	}
}
