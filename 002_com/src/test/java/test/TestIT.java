package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;

import com.tallezo.mapleta.WebApp;

/**
 * A student takes an unproctored assignment of clickable-image questions at /modules/test.Test:
 * each click goes to util.PersistResponse as the applet sends it, the page is sent on, and the
 * graded result is shown and recorded.
 */
public class TestIT {

	static Classroom room;

	@BeforeClass
	public static void setUp() throws Exception {
		WebApp.start();
		room = new Classroom();
	}

	/**
	 * Clicks the question on the page at the point as the applet does, and returns the fields the
	 * page sends with it.
	 */
	public static String[] click(WebApp.Browser b, String page, String point) throws Exception {
		String key = field(page, "clickable.image.response");
		Matcher id = Pattern.compile("name=\"id\" value=\"(\\d+)\"").matcher(page);
		assertTrue(page, id.find());
		String ok = b.get("modules/util.PersistResponse?slash=/&clickable.image.response=" + key + "&response=" + point
				+ "&id=" + id.group(1));
		assertEquals("OK", ok.trim());
		String n = id.group(1);
		return new String[] { "ans." + n + ".type", field(page, "ans." + n + ".type"), "ans." + n + ".key", key };
	}

	public static String field(String page, String name) {
		Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(name + " in " + page, m.find());
		return m.group(1);
	}

	public static String[] join(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	public static double score(long userId, long acid) throws Exception {
		try (Connection c = Classroom.db()) {
			ResultSet rs = Classroom.query(c, "SELECT t.score FROM testrecord t, assignment_class a WHERE t.userid = ?"
					+ " AND a.id = ? AND t.assignmentid = a.assignmentid AND t.active = false", userId, acid);
			assertTrue("a graded record", rs.next());
			return rs.getDouble(1);
		}
	}

	/**
	 * The rows of the instructor's gbk question table of the unproctored assignment's question
	 * group (its first question), each row's cells joined by "|".
	 */
	static String questionTable(int group) throws Exception {
		WebApp.Browser b = room.enter(room.instructor);
		try (Connection c = Classroom.db()) {
			ResultSet rs = Classroom.query(c, "SELECT assignmentid FROM assignment_class WHERE id = ?", room.unproctored);
			assertTrue(rs.next());
			b.get("gbk/SearchGrades.do?reset.panel=true");
			b.get("gbk/SearchGrades.do?assignmentSelection=" + rs.getLong(1));
		}
		String page = b.get("gbk/SearchQuestions.do?quGroup=" + group + "&quRef=0");
		StringBuilder sb = new StringBuilder();
		Matcher row = Pattern.compile("<tr class=\"line\">(.*?)</tr>", Pattern.DOTALL).matcher(page);
		while (row.find())
			sb.append(row.group(1).replaceAll("(?s)</td>\\s*<td[^>]*>", "|").replaceAll("<[^>]*>|\\s", "")).append('\n');
		return sb.toString();
	}

	@org.junit.Test
	public void studentTakesAnUnproctoredAssignmentAndSeesItsGrade() throws Exception {
		WebApp.Browser b = room.enter(room.student);
		String page = b.get("modules/test.Test?testId=" + room.unproctored);
		assertTrue(page, b.status == 200 && page.contains("ClickableImageApplet") && page.contains("Page 1 of 2"));
		page = b.post("modules/test.Test", join(click(b, page, Classroom.RIGHT), "actionID", "next", "page", "0",
				"testId", String.valueOf(room.unproctored)));
		assertTrue(page, page.contains("Page 2 of 2"));
		page = b.post("modules/test.Test", join(click(b, page, Classroom.WRONG), "actionID", "grade", "page", "1",
				"testId", String.valueOf(room.unproctored)));
		assertTrue(page, b.status == 200 && page.contains("Your grade"));
		assertEquals(1.0, score(room.studentId, room.unproctored), 0);
		// each question is stored with its response and grade, as the gradebook shows them
		String first = questionTable(0), second = questionTable(1);
		assertTrue(first, first.contains("|" + room.student + "|20,20|1"));
		assertTrue(second, second.contains("|" + room.student + "|150,50|0"));
	}

	@org.junit.Test
	public void anEmptyOrUnknownAssignmentIsRefused() throws Exception {
		WebApp.Browser b = room.enter(room.student);
		String page = b.get("modules/test.Test?testId=" + room.empty);
		assertTrue(page, page.contains("has no questions."));
		page = b.get("modules/test.Test?testName=Nothing+like+it");
		assertTrue(page, page.contains("There is no assignment &quot;Nothing like it&quot; in this class."));
		page = b.get("modules/test.Test?testId=" + (room.empty + 100000));
		assertTrue(page, page.contains("There is no assignment &quot;" + (room.empty + 100000) + "&quot; in this class."));
	}
}
