package com.tallezo.mapleta.gbk;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import com.tallezo.mapleta.WebApp;

/**
 * Test data for the gbk screens: a class made through classadmin/SaveClass by the administrator
 * (whose browser then works in it), one assignment worth 10 points in it (stored before the class
 * is made, so the class loads it), and students added by SQL.
 */
public class GbkClass {

	public final WebApp.Browser admin = new WebApp.Browser();
	public final String name;
	public long cid;
	public long assignmentId;

	public GbkClass(String tag) throws Exception {
		name = tag + System.nanoTime();
		String login = admin.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		try (Connection c = connect()) {
			ResultSet rs = c.createStatement().executeQuery("SELECT last_value, is_called FROM classes_id_seq");
			rs.next();
			cid = rs.getBoolean(2) ? rs.getLong(1) + 1 : rs.getLong(1);
			assignmentId = insert(c, "INSERT INTO assignment (classid, name, totalpoints) VALUES (?, ?, 10) RETURNING id",
					cid, "Quiz");
			insert(c, "INSERT INTO assignment_class (classid, assignmentid, name, order_id, totalpoints)"
					+ " VALUES (?, ?, 'Quiz', 0, 10) RETURNING id", cid, assignmentId);
		}
		String saved = admin.post("classadmin/SaveClass.do?cid=-1", "className", name, "updateInstructor", "true", "uid", "admin");
		try (Connection c = connect()) {
			PreparedStatement st = c.prepareStatement("SELECT cid FROM classes WHERE name = ?");
			st.setString(1, name);
			ResultSet rs = st.executeQuery();
			if (!rs.next() || rs.getLong(1) != cid)
				throw new IllegalStateException("class not made as expected: " + name + "\n" + login + "\n" + saved);
		}
	}

	/**
	 * Adds a student to the class; returns the user id. The login is the class name plus the
	 * surname, lower case.
	 */
	public long student(String sn, String givenName) throws Exception {
		try (Connection c = connect()) {
			PreparedStatement st = c.prepareStatement("INSERT INTO user_profiles (uid, givenname, sn, email)"
					+ " VALUES (?, ?, ?, ?) RETURNING id");
			st.setString(1, uid(sn));
			st.setString(2, givenName);
			st.setString(3, sn);
			st.setString(4, uid(sn) + "@localhost");
			ResultSet rs = st.executeQuery();
			rs.next();
			long id = rs.getLong(1);
			insert(c, "INSERT INTO user_classes (userid, classid, roleid) VALUES (?, ?, 4) RETURNING userid", id, cid);
			return id;
		}
	}

	public String uid(String sn) {
		return (name + sn).toLowerCase();
	}

	/**
	 * A finished, graded record of the assignment, started minutesAgo minutes ago; returns its id.
	 */
	public long record(long userId, double score, int minutesAgo) throws Exception {
		try (Connection c = connect()) {
			PreparedStatement st = c.prepareStatement("INSERT INTO testrecord (assignmentid, userid, classid, active,"
					+ " fullygraded, start, duration, score) VALUES (?, ?, ?, false, true, ?, 60000, ?) RETURNING id");
			st.setLong(1, assignmentId);
			st.setLong(2, userId);
			st.setLong(3, cid);
			st.setTimestamp(4, new Timestamp(System.currentTimeMillis() - minutesAgo * 60000L));
			st.setDouble(5, score);
			ResultSet rs = st.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * The answer to the first question (group 0, question 0) of a record.
	 */
	public void answer(long recordId, String response, double grade) throws Exception {
		try (Connection c = connect()) {
			PreparedStatement st = c.prepareStatement("INSERT INTO answersheetitem (testrecordid, question, questiongroup,"
					+ " questionref, questionindex, grade, weighting, searchableresponsestring) VALUES (?, 0, 0, 0, 0, ?, 1, ?)");
			st.setLong(1, recordId);
			st.setDouble(2, grade);
			st.setString(3, response);
			st.executeUpdate();
		}
	}

	public long count(String sql, Object... values) throws Exception {
		try (Connection c = connect()) {
			return insert(c, sql, values);
		}
	}

	private static long insert(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement st = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			st.setObject(i + 1, values[i]);
		ResultSet rs = st.executeQuery();
		rs.next();
		return rs.getLong(1);
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"));
	}
}
