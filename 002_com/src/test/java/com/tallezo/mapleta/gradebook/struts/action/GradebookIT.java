/*
 * Exercises the classic gradebook actions over HTTP as the administrator. The class's students,
 * assignments, question groups and graded records are written straight into the database with
 * JDBC, between deleting the class and restoring it. Every screen test goes through grades or
 * sorted, which submit the search form for both assignments. Later requests in the same test sort,
 * page or export the table that search left in the browser session. rows turns a page into one
 * bar-joined string per table row, and row gives the name part that every expected row starts
 * with.
 */
package com.tallezo.mapleta.gradebook.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tallezo.mapleta.WebApp;

/**
 * The classic gradebook screens, as an administrator sees them for a class with three students,
 * two assignments and graded records: Adams has 4 then 8 of 10 on A1 and 2 of 5 on A2, Baker 6
 * of 10 and 5 of 5, Clark nothing. A1 has two question groups of 5 points, A2 one.
 */
public class GradebookIT {

	/**
	 * One logged-in administrator session is shared by all tests, so each test first submits its
	 * own search before reading the table.
	 */
	private static WebApp.Browser browser;
	/**
	 * Ids of the two assignments and of the class; cid must be set before student or record runs,
	 * because both write it into their rows.
	 */
	private static long a1, a2, cid;
	/**
	 * A unique prefix from System.nanoTime, used as the class name and as the login prefix, so
	 * reruns against the same database do not collide.
	 */
	private static String tag;

	@BeforeClass
	public static void classWithRecords() throws Exception {
		WebApp.start();
		tag = "gb" + System.nanoTime();
		browser = new WebApp.Browser();
		browser.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		// parent -1 saves a top-level class; its id is known only by looking it up by name
		// afterwards.
		browser.post("classadmin/SaveClass.do", "className", tag, "classShortName", tag, "courseId", tag, "school",
				"", "description", "", "descriptionUrl", "", "descriptionUrlText", "", "detailsHtml", "", "parent", "-1");
		// the web app caches a class's assignments once loaded (its homepage does): delete the new class,
		// add its records, and restore it, which loads it afresh
		browser.post("classadmin/DeleteAndRestore.do", "actionID", "delete", "selectedItems", "" + classId());
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"))) {
			// dirname names the class's folder under records in the web app's home, where the
			// assignment settings files are written.
			ResultSet rs = query(c, "SELECT cid, dirname FROM classes WHERE name = ?", tag);
			assertTrue("class created", rs.next());
			// Must be read before the students are added, because student() links each one to this
			// cid.
			cid = rs.getLong(1);
			File asgnDir = new File(new File(new File(WebApp.home(), "records"), rs.getString(2)), "assignments");
			asgnDir.mkdirs();
			long adams = student(c, "Adams"), baker = student(c, "Baker");
			student(c, "Clark");
			a1 = assignment(c, asgnDir, "A1", 10, 2);
			a2 = assignment(c, asgnDir, "A2", 5, 1);
			// Adams gets two A1 records, scores 4 then 8, so his best and average differ: best 8,
			// average (4+8)/2 = 6.
			record(c, a1, adams, 4, 1, 0.6, 0.2);
			record(c, a1, adams, 8, 2, 1.0, 0.6);
			record(c, a2, adams, 2, 3, 0.4);
			record(c, a1, baker, 6, 4, 1.0, 0.2);
			record(c, a2, baker, 5, 5, 1.0);
		}
		// Restoring reloads the class together with the rows just inserted.
		browser.post("classadmin/DeleteAndRestore.do", "actionID", "restore", "selectedItems", "" + cid);
	}

	/**
	 * Looks up the new class by its unique name on a fresh connection, and fails the test if no
	 * class was saved.
	 */
	private static long classId() throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"))) {
			ResultSet rs = query(c, "SELECT cid FROM classes WHERE name = ?", tag);
			assertTrue("class created", rs.next());
			return rs.getLong(1);
		}
	}

	private static ResultSet query(Connection c, String sql, Object... values) throws Exception {
		// Values bind in order to the 1-based placeholders.
		PreparedStatement st = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			st.setObject(i + 1, values[i]);
		return st.executeQuery();
	}

	private static long insert(Connection c, String sql, Object... values) throws Exception {
		// RETURNING * makes the insert yield the new row, and its first column is taken as the id,
		// so each table used here needs its key as the first column.
		ResultSet rs = query(c, sql + " RETURNING *", values);
		rs.next();
		return rs.getLong(1);
	}

	private static long student(Connection c, String sn) throws Exception {
		// The login is tag plus last name and the given name is always Al, which is what row()
		// expects.
		long id = insert(c, "INSERT INTO user_profiles (uid, givenname, sn) VALUES (?, ?, ?)", tag + sn, "Al", sn);
		// Ids come back as long and are cast to int for the integer columns.
		insert(c, "INSERT INTO user_classes (userid, classid, roleid) VALUES (?, ?, 4)", (int) id, (int) cid);
		return id;
	}

	/** An assignment of the class, proctored, with groups of 5 points each. */
	private static long assignment(Connection c, File asgnDir, String name, double total, int groups)
			throws Exception {
		long id = insert(c, "INSERT INTO assignment (classid, name, totalpoints) VALUES (?, ?, ?)", (int) cid, name,
				total);
		// order_id takes the assignment id, so A1, inserted first, gets the lower one. Each
		// weighting starts at 50, which gives the weighted totals asserted below: Adams 8/10*50 +
		// 2/5*50 = 60.
		long acid = insert(c, "INSERT INTO assignment_class (classid, assignmentid, name, order_id, totalpoints,"
				+ " weighting) VALUES (?, ?, ?, ?, ?, 50)", (int) cid, (int) id, name, (int) id, total);
		for (int g = 0; g < groups; g++) {
			// One group per 5 points, each picking one question of weight 5: A1 with 2 groups
			// totals 10, and A2 with 1 group totals 5.
			long group = insert(c, "INSERT INTO assignment_question_group (assignmentid, name, order_id,"
					+ " questionstopick, weighting) VALUES (?, ?, ?, 1, 5)", (int) id, name + "g" + g, g);
			// a mode this version knows, else the question is broken and gets no statistics
			long qu = insert(c, "INSERT INTO question (name, mode, questiontext) VALUES (?, 'Clickable Image', 'x?')",
					name + "q" + g);
			insert(c, "INSERT INTO assignment_question_group_map (groupid, questionid, order_id) VALUES (?, ?, 0)",
					(int) group, (int) qu);
		}
		// The settings file is named by the assignment_class id, not by the assignment id that is
		// returned.
		try (FileWriter w = new FileWriter(new File(asgnDir, acid + ".properties"))) {
			w.write("mode=PROCTORED\n");
		}
		return id;
	}

	/** A finished record, started the given number of days after 1 Jan 2020, with its groups' grades. */
	private static void record(Connection c, long asgn, long user, double score, int day, double... grades)
			throws Exception {
		// Days are added as milliseconds: day 1 gives 1577836800000 + 86400000 = 1577923200000, so
		// each record gets a distinct start.
		Timestamp start = new Timestamp(1577836800000L + day * 86400000L);
		// Every record is inactive and fully graded, lasts 60000 ms, and stores the score as
		// given.
		long tr = insert(c, "INSERT INTO testrecord (assignmentid, userid, classid, active, fullygraded, start,"
				+ " lastaction, score, duration) VALUES (?, ?, ?, false, true, ?, ?, ?, 60000)", (int) asgn, (int) user,
				(int) cid, start, start, (float) score);
		// One answer per grade, the g-th going to group g: record(c, a1, adams, 8, 2, 1.0, 0.6)
		// grades A1's two groups 1.0 and 0.6.
		for (int g = 0; g < grades.length; g++)
			insert(c, "INSERT INTO answersheetitem (testrecordid, questiongroup, questionref, questionindex, grade,"
					+ " weighting) VALUES (?, ?, 0, ?, ?, 5)", (int) tr, g, g, grades[g]);
	}

	/** A new search of the class grades, then the table sorted by last name. */
	private static String sorted(String... more) throws Exception {
		grades(more);
		// A second request, which sorts the table that grades left in the session by last name.
		return browser.get("gradebook/BasicGradebookDisplay.do?sort=sn");
	}

	private static String grades(String... more) throws Exception {
		// the form stays in the session; of a value given twice the first counts
		StringBuilder q = new StringBuilder("gradebook/BasicGradebookDisplay.do?");
		for (String m : more)
			q.append(m).append('&');
		// Extra fields come first so that they win over these defaults: sorted("resultType=1")
		// sends resultType=1 before resultType=0.
		return browser.get(q.append("cid=" + cid + "&showStudents=true&active=1&resultType=0&userFilterText="
				+ "&assignmentSelection=" + a1 + "&assignmentSelection=" + a2).toString());
	}

	/** The cells of the table rows, tags dropped, each row joined by "|". */
	private static List<String> rows(String page) {
		assertEquals(page, 200, browser.status);
		List<String> rows = new ArrayList<String>();
		// Only rows that have a lowercase class attribute are collected.
		Matcher m = Pattern.compile("<tr class=\"[a-z]+\">(.*?)</tr>", Pattern.DOTALL).matcher(page);
		while (m.find())
			rows.add(m.group(1).replaceAll("\\s*</td>\\s*<td>\\s*", "|").replaceAll("<[^>]*>", "").trim());
		return rows;
	}

	private String row(String sn) {
		return sn + "|Al|" + tag + sn;
	}

	@Test
	public void classGradesShowEachStudentsBestScoresAndTotals() throws Exception {
		List<String> rows = rows(sorted());
		// The columns are last name, given name, login, best A1, best A2, total points and
		// weighted total. Baker has 6 + 5 = 11 points and 6/10*50 + 5/5*50 = 80. Clark has no
		// record, so he gets dashes and zeros.
		assertEquals(Arrays.asList(row("Adams") + "|8|2|10|60", row("Baker") + "|6|5|11|80", row("Clark") + "|-|-|0|0"),
				rows);
	}

	@Test
	public void classGradesSortAndPageTheCachedTable() throws Exception {
		grades();
		// Descending by total gives Baker 11, Adams 10, Clark 0.
		List<String> rows = rows(browser.get("gradebook/BasicGradebookDisplay.do?sort=total&dir=desc"));
		assertTrue(rows.toString(), rows.get(0).startsWith(row("Baker")) && rows.get(2).startsWith(row("Clark")));
		// With pages of two rows, the second page of three holds one row; sorted ascending by the
		// first assignment column, that row is Adams with the highest A1 score, 8.
		rows = rows(browser.get("gradebook/BasicGradebookDisplay.do?sort=col0&dir=asc&page=2&pagesize=2"));
		assertEquals(Arrays.asList(row("Adams") + "|8|2|10|60"), rows);
	}

	@Test
	public void searchFromTheSortedOrPagedTableKeepsItsColumns() throws Exception {
		grades();
		// search resubmits the form built from the sorted page's hidden assignment inputs, so both
		// assignment columns must survive, with an empty filter and active=3.
		List<String> rows = rows(search(browser.get("gradebook/BasicGradebookDisplay.do?sort=sn&dir=asc"), "userFilterText=",
				"active=3"));
		assertTrue(rows.toString(), rows.contains(row("Adams") + "|8|2|10|60") && rows.contains(row("Baker") + "|6|5|11|80"));
		// From a one-row page, the same form filtered on Baker must still yield Baker's full row.
		rows = rows(search(browser.get("gradebook/BasicGradebookDisplay.do?page=2&pagesize=1"),
				"userFilterText=Baker", "active=1"));
		assertEquals(Arrays.asList(row("Baker") + "|6|5|11|80"), rows);
	}

	/** The page's search form submitted with its hidden fields and the given ones. */
	private static String search(String page, String... fields) throws Exception {
		StringBuilder q = new StringBuilder("gradebook/BasicGradebookDisplay.do?showStudents=true&resultType=0");
		// Every hidden assignmentSelection found is sent again; the pattern also accepts negative
		// ids.
		Matcher m = Pattern.compile("<input type=\"hidden\" name=\"assignmentSelection\" value=\"(-?\\d+)\">").matcher(page);
		while (m.find())
			q.append("&assignmentSelection=").append(m.group(1));
		for (String f : fields)
			q.append('&').append(f);
		return browser.get(q.toString());
	}

	@Test
	public void averagedRecordsAverageTheAttempts() throws Exception {
		List<String> rows = rows(sorted("resultType=1"));
		// Averaging gives Adams (4+8)/2 = 6 on A1, so his total is 6 + 2 = 8 and his weighted
		// total 6/10*50 + 2/5*50 = 50.
		assertEquals(row("Adams") + "|6|2|8|50", rows.get(0));
	}

	@Test
	public void csvExportHoldsTheRowsOnScreen() throws Exception {
		sorted();
		// Exports the table sorted by the preceding request; the expected text has every field
		// quoted and rows ending in CRLF, Adams before Baker.
		String csv = new String(browser.download("gradebook/ExportGrades.do?page=1&pagesize=0"), "UTF-8");
		assertEquals(csv, 200, browser.status);
		assertTrue(csv, csv.contains("\"Adams\",\"Al\",\"" + tag + "Adams\",\"8\",\"2\",\"10\",\"60\"\r\n"
				+ "\"Baker\",\"Al\",\"" + tag + "Baker\",\"6\",\"5\",\"11\",\"80\""));
	}

	@Test
	public void searchWithNoMatchGivesAnEmptyTable() throws Exception {
		List<String> rows = rows(grades("userFilterText=nobody" + tag));
		// Even with no match, the table renders one row, with empty name cells and a dash in each
		// of the four grade cells.
		assertEquals(Arrays.asList("|||-|-|-|-"), rows);
	}

	@Test
	public void questionGroupTableShowsEachGroupsPoints() throws Exception {
		// a name filter is a prefix, for the attempts count as for the rows
		String baker = browser.get("gradebook/AssignmentQuGroupDisplay.do?showStudents=true&active=1&resultType=0&userFilterText=Bak"
				+ "&assignmentId=" + a1);
		// Only Baker matches the prefix Bak, and he has one A1 attempt.
		assertTrue(baker, baker.contains("attempts 1,"));
		// An empty filter replaces Bak in the session before the sorted request reads the table.
		List<String> rows = rows(browser.get("gradebook/AssignmentQuGroupDisplay.do?showStudents=true&active=1&resultType=0&userFilterText="
				+ "&assignmentId=" + a1));
		String page = browser.get("gradebook/AssignmentQuGroupDisplay.do?sort=sn&assignmentSelection=" + a1);
		// The header must show the assignment name and total, and no object's default toString.
		assertTrue(page, page.contains("Assignment: A1, total") && !page.contains("InfoBean@"));
		rows = rows(page);
		// Adams's best A1 record graded its groups 1.0 and 0.6, worth 5 and 3 of 5 points, for 8;
		// Baker's grades 1.0 and 0.2 give 5, 1 and 6.
		assertTrue(rows.toString(), rows.get(0).startsWith(row("Adams") + "|5|3|8"));
		assertTrue(rows.toString(), rows.get(1).startsWith(row("Baker") + "|5|1|6"));
	}

	@Test
	public void itemStatisticsGiveTheAveragePerQuestion() throws Exception {
		List<String> rows = rows(browser.get("gradebook/ItemStatistics.do?showStudents=true&active=1&resultType=0"
				+ "&assignmentSelection=" + a1));
		// best records: Adams 1.0 and 0.6 (score 8), Baker 1.0 and 0.2 (score 6); average, count, p, d,
		// correct, partial, incorrect
		assertEquals(rows.toString(), 2, rows.size());
		// Group 0: both students have 1.0, so the average is 1, the count 2, and both are correct.
		assertTrue(rows.toString(), rows.get(0).endsWith("|1|2|1|0|2|0|0"));
		// Group 1: 0.6 and 0.2 average to 0.4, and both count as partial.
		assertTrue(rows.toString(), rows.get(1).endsWith("|0.4|2|0|0.4|0|2|0"));
		// The response analysis page for A1 must at least load with status 200.
		browser.get("gradebook/ItemResponseAnalysis.do?assignmentSelection=" + a1);
		assertEquals(200, browser.status);
	}

	@Test
	public void newWeightingChangesTheWeightedTotal() throws Exception {
		String form = browser.get("gradebook/EditWeightings.do");
		assertTrue(form, form.contains("weighting-" + a1) && form.contains("weighting-" + a2));
		try {
			// The form posts a total and a weighting for each assignment, keyed by assignment id;
			// after saving, the browser stays on EditWeightings.
			browser.post("gradebook/EditWeightings.do", "edit_weightings_form_ok", "ok", "total-" + a1, "10",
					"weighting-" + a1, "50", "total-" + a2, "5", "weighting-" + a2, "20");
			assertTrue(browser.url, browser.url.contains("EditWeightings"));
			assertEquals(row("Adams") + "|8|2|10|60", rows(sorted()).get(0));
			browser.post("gradebook/EditWeightings.do", "edit_weightings_form_ok", "ok", "total-" + a1, "10",
					"weighting-" + a1, "80", "total-" + a2, "5", "weighting-" + a2, "20");
			List<String> rows = rows(sorted());
			// With weights 80 and 20, Adams gets 8/10*80 + 2/5*20 = 64 + 8 = 72, and Baker gets
			// 6/10*80 + 5/5*20 = 48 + 20 = 68.
			assertEquals(row("Adams") + "|8|2|10|72", rows.get(0));
			assertEquals(row("Baker") + "|6|5|11|68", rows.get(1));
		} finally {
			// Weightings of 50 are put back even on failure, because the other tests expect the
			// weighted totals 60 and 80.
			browser.post("gradebook/EditWeightings.do", "edit_weightings_form_ok", "ok", "total-" + a1, "10",
					"weighting-" + a1, "50", "total-" + a2, "5", "weighting-" + a2, "50");
		}
	}

	@Test
	public void studentTilesShowTheStudentsValues() throws Exception {
		String page = browser.get("gradebook/StudentGrades.do?uid=" + tag + "Adams&showStudents=true&active=1"
				+ "&assignmentSelection=" + a1 + "&assignmentSelection=" + a2);
		assertEquals(page, 200, browser.status);
		// Whitespace between tags is removed so that the contains checks below do not depend on
		// the page's indentation.
		page = page.replaceAll(">\\s+<", "><");
		// his completed assignments, his records' grades, and his max, average and count per assignment
		assertTrue(page, page.contains("Completed assignments</h2><ul><li>A1</li><li>A2</li></ul>"));
		// Adams's records in order: A1 4, A1 8, A2 2.
		assertTrue(page, page.matches("(?s).*<td>A1</td>.*<td>4</td>.*<td>A1</td>.*<td>8</td>.*<td>A2</td>.*<td>2</td>.*"));
		// Best, average and attempts per assignment: A1 8, (4+8)/2 = 6 and 2 attempts; A2 2, 2 and
		// 1 attempt.
		assertTrue(page, page.contains("<td>Your best score</td><td>8</td><td>2</td></tr><tr><td>Your average score</td>"
				+ "<td>6</td><td>2</td></tr><tr><td>Your attempts</td><td>2</td><td>1</td></tr>"));
	}
}
