package test;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.tallezo.mapleta.WebApp;

/**
 * A class for the test-taking jobs: the administrator saves it through classadmin/SaveClass with
 * its instructor; the student is enrolled, and two clickable-image questions and the assignments
 * are stored in the database (the app has no screen to enroll a user; the assignment editor is
 * a job of its own), and the class is deleted and restored so that the app reads them. Region 1 of each
 * question is the rectangle (0,0)-(50,50) and is the answer; region 2 is (100,0)-(200,100).
 */
public class Classroom {

	public static final String PASSWORD = "secret";
	/** A click inside the answer region, and one outside it. */
	public static final String RIGHT = "20,20", WRONG = "150,50";

	public final String name, student, instructor;
	public long cid, studentId, instructorId, unproctored, proctored, empty;

	public Classroom() throws Exception {
		String tag = Long.toString(System.nanoTime(), 36);
		name = "Takers " + tag;
		student = "stu" + tag;
		instructor = "ins" + tag;
		instructorId = user(instructor);
		studentId = user(student);

		WebApp.Browser admin = login("admin", "admin");
		String page = admin.post("classadmin/SaveClass.do", "className", name, "classShortName", tag, "courseId", tag,
				"updateInstructor", "true", "uid", instructor);
		assertTrue(page, admin.status == 200);
		try (Connection c = db()) {
			ResultSet rs = query(c, "SELECT cid, dirname FROM classes WHERE name = ?", name);
			assertTrue("class saved", rs.next());
			cid = rs.getLong(1);
			File home = new File(WebApp.home(), "records/" + rs.getString(2) + "/assignments");
			update(c, "INSERT INTO user_classes (userid, classid, roleid) VALUES (?, ?, 4)", studentId, cid);
			update(c, "INSERT INTO user_classes (userid, classid, roleid) VALUES (?, ?, 2)"
					+ " ON CONFLICT (userid, classid) DO NOTHING", instructorId, cid);
			long q1 = question(c, "Click the square"), q2 = question(c, "Click the small square");
			unproctored = assignment(c, home, "Unproctored " + tag, "UNPROCTORED", q1, q2);
			proctored = assignment(c, home, "Proctored " + tag, "PROCTORED", q1);
			empty = assignment(c, home, "Empty " + tag, "UNPROCTORED");
		}
		// the class page loaded the class's assignments when the class was saved: deleting and
		// restoring the class has the app read them again
		for (String action : new String[] { "delete", "restore" }) {
			admin.post("classadmin/DeleteAndRestore.do", "actionID", action, "selectedItems", String.valueOf(cid));
			assertTrue(action, admin.status == 200);
		}
	}

	/**
	 * A browser logged in as the user, with the class chosen.
	 */
	public WebApp.Browser enter(String login) throws Exception {
		WebApp.Browser b = login(login, PASSWORD);
		b.get("modules/ClassHomepage.do?cid=" + cid);
		return b;
	}

	public static WebApp.Browser login(String login, String password) throws Exception {
		WebApp.Browser b = new WebApp.Browser();
		String page = b.post("login/login.do", "login", login, "password", password, "terminateOldSession", "true");
		assertTrue(page, b.status == 200 && page.contains("logout.do"));
		return b;
	}

	private static long user(String uid) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		String hash = String.format("%064x", new BigInteger(1, md.digest(PASSWORD.getBytes(StandardCharsets.UTF_8))));
		try (Connection c = db()) {
			ResultSet rs = query(c, "INSERT INTO user_profiles (uid, givenname, sn, cn, userpassword, email, student_id)"
					+ " VALUES (?, ?, 'Tester', ?, ?, ?, ?) RETURNING id", uid, uid, uid + " Tester", hash,
					uid + "@localhost", uid);
			rs.next();
			return rs.getLong(1);
		}
	}

	private static long question(Connection c, String text) throws Exception {
		String fields = "question=" + text + "\nimageURL=http://localhost/shapes.png\nwidth=200\nheight=100\n"
				+ "region.1=0,0,50,50\nregion.2=100,0,200,100\nanswer=1\n";
		ResultSet rs = query(c, "INSERT INTO question (name, mode, questiontext, questionfields, modedescription, created)"
				+ " VALUES (?, 'Clickable Image', ?, ?, 'Clickable Image', now()) RETURNING id", text, text, fields);
		rs.next();
		return rs.getLong(1);
	}

	/**
	 * Stores an assignment of the class with a group for each question, and its settings file;
	 * returns its assignment class id.
	 */
	private long assignment(Connection c, File home, String title, String mode, long... questions) throws Exception {
		ResultSet rs = query(c, "INSERT INTO assignment (classid, name, totalpoints, lastmodified) VALUES (?, ?, ?, now())"
				+ " RETURNING id", cid, title, (double) questions.length);
		rs.next();
		long id = rs.getLong(1);
		for (int i = 0; i < questions.length; i++) {
			rs = query(c, "INSERT INTO assignment_question_group (assignmentid, name, order_id) VALUES (?, ?, ?)"
					+ " RETURNING id", id, "Group " + (i + 1), i);
			rs.next();
			update(c, "INSERT INTO assignment_question_group_map (groupid, questionid, order_id) VALUES (?, ?, 0)",
					rs.getLong(1), questions[i]);
		}
		rs = query(c, "INSERT INTO assignment_class (classid, assignmentid, name, order_id, totalpoints, weighting,"
				+ " lastmodified) VALUES (?, ?, ?, (SELECT count(*) FROM assignment_class WHERE classid = ?), ?, 1, now())"
				+ " RETURNING id", cid, id, title, cid, (double) questions.length);
		rs.next();
		long acid = rs.getLong(1);
		Properties p = new Properties();
		p.put("mode", mode);
		p.put("emailNotify", "true");
		p.put("address", instructor + "@localhost");
		p.put("questionsPerPage", "1");
		home.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(home, acid + ".properties"))) {
			p.store(out, null);
		}
		return acid;
	}

	public static Connection db() throws Exception {
		return DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"));
	}

	public static ResultSet query(Connection c, String sql, Object... values) throws Exception {
		return prepare(c, sql, values).executeQuery();
	}

	private static void update(Connection c, String sql, Object... values) throws Exception {
		prepare(c, sql, values).executeUpdate();
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement st = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			st.setObject(i + 1, values[i]);
		return st;
	}
}
