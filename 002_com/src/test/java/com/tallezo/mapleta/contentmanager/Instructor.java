package com.tallezo.mapleta.contentmanager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tallezo.mapleta.WebApp;

/**
 * Test helper: an instructor (the administrator) in a new class made through the SaveClass
 * screen, with a question bank of one topic stored as an import leaves it.
 */
public class Instructor {

	public final WebApp.Browser browser = new WebApp.Browser();
	public final long classId;

	public Instructor(String name) throws Exception {
		// the administrator may be logged in elsewhere: that session ends; class names are unique
		String className = name + " " + Long.toString(System.nanoTime(), 36);
		browser.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		browser.post("classadmin/SaveClass.do", "className", className, "classShortName", className);
		classId = query("SELECT cid FROM classes WHERE name = ?", className);
	}

	/**
	 * Stores a bank with one topic holding the named questions.
	 * @return the bank id, then the question ids
	 */
	public long[] bank(String name, String... questions) throws Exception {
		long[] ids = new long[questions.length + 1];
		ids[0] = query("INSERT INTO question_group (name, creator, created, parent) VALUES (?, ?, now(), NULL) RETURNING id",
				name, classId);
		long topic = query("INSERT INTO question_group (name, creator, created, parent) VALUES (?, ?, now(), ?) RETURNING id",
				name + " topic", classId, ids[0]);
		for (int i = 0; i < questions.length; i++) {
			ids[i + 1] = query("INSERT INTO question (name, mode, questiontext, info, author, created, lastmodified, uid)"
					+ " VALUES (?, 'formula', ?, '', ?, now(), now(), md5(random()::text)) RETURNING id",
					questions[i], "What is 1+" + i + "?", classId);
			query("INSERT INTO question_group_map (questiongroupid, questionid) VALUES (?, ?) RETURNING questionid",
					topic, ids[i + 1]);
		}
		return ids;
	}

	/**
	 * Builds an assignment in the editor: its name and kind (mode ordinal), the first two questions of the bank as one
	 * group and the rest as a group each, then review and save.
	 * @return the assignment list page the editor leaves to
	 */
	public String buildAssignment(String name, int mode, long[] bank) throws Exception {
		browser.post("contentmanager/AssignmentList.do", "actionID", "addAssignment");
		browser.post("contentmanager/AssignmentEdit.do", "fromTab", "1", "selectedTab", "2", "name", name, "mode", String.valueOf(mode));
		browser.post("contentmanager/AssignmentEdit.do", "fromTab", "2", "selectedTab", "2", "actionID", "QBSelect",
				"questionBank", String.valueOf(bank[0]));
		browser.post("contentmanager/AssignmentEdit.do", "fromTab", "2", "selectedTab", "2", "actionID", "AddAsGroup",
				"questionBank", String.valueOf(bank[0]), "selectedQuestions", String.valueOf(bank[1]),
				"selectedQuestions", String.valueOf(bank[2]), "groupName", "Pair");
		for (int i = 3; i < bank.length; i++)
			browser.post("contentmanager/AssignmentEdit.do", "fromTab", "2", "selectedTab", "2", "actionID", "AddAsItems",
					"questionBank", String.valueOf(bank[0]), "selectedQuestions", String.valueOf(bank[i]));
		browser.post("contentmanager/AssignmentEdit.do", "fromTab", "2", "selectedTab", "4",
				"questionBank", String.valueOf(bank[0]));
		return browser.post("contentmanager/AssignmentEdit.do", "fromTab", "4", "selectedTab", "4", "actionID",
				"ReviewAndFinish", "forward", "assignmentEditDefaultExitForward");
	}

	/**
	 * Runs SQL with the given parameters and gives the first column of its first row.
	 */
	public static long query(String sql, Object... values) throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"))) {
			PreparedStatement st = c.prepareStatement(sql);
			for (int i = 0; i < values.length; i++)
				st.setObject(i + 1, values[i]);
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getLong(1) : -1;
		}
	}

	/**
	 * The assignment-class id of the list row of that name, or -1.
	 */
	public static long assignmentId(String listPage, String name) {
		Matcher m = Pattern.compile("id=\"assignment(\\d+)\">\\s*<td>\\d+</td><td class=\"name\">" + Pattern.quote(name) + "</td>")
				.matcher(listPage);
		return m.find() ? Long.parseLong(m.group(1)) : -1;
	}
}
