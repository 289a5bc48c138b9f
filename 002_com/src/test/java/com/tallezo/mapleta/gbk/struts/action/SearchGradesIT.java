/*
 * Checks the gbk gradebook screens over HTTP against one class that is built once for all tests.
 * The @BeforeClass method fills the shared GbkClass fixture. search opens the class table as the
 * instructor, and every test except the login one starts there. Later requests such as
 * RefreshClassTable and SearchQuestions then work on the table that search left in the
 * instructor's session. rows reduces a page to its data rows, so expected tables can be written as
 * plain text.
 */
package com.tallezo.mapleta.gbk.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.gbk.GbkClass;

import test.Classroom;

/**
 * The gbk class table, student list and question table of a class with three students: Alpha
 * took the 10-point quiz twice (6, then 8), Beta once (5), Gamma never.
 */
public class SearchGradesIT {

	/**
	 * Shared by every test, including the instructor browser gbk.admin, whose session carries the
	 * chosen class and table from one request to the next.
	 */
	private static GbkClass gbk;
	/**
	 * Beta's only record, kept so the question details test can open it by its id.
	 */
	private static long betaRecord;

	@BeforeClass
	public static void classWithGrades() throws Exception {
		gbk = new GbkClass("gbkTable");
		long alpha = gbk.student("Alpha", "Ann");
		long beta = gbk.student("Beta", "Bob");
		gbk.student("Gamma", "Gus");
		// Each record call returns an id, and the answer call attaches a response and its grade to
		// it; Alpha's second record, score 8, carries x+1 with grade 1.
		gbk.answer(gbk.record(alpha, 6, 30), "x+2", 0.5);
		gbk.answer(gbk.record(alpha, 8, 20), "x+1", 1);
		betaRecord = gbk.record(beta, 5, 10);
		gbk.answer(betaRecord, "2*x", 0);
	}

	/** The class table as the instructor opens it, with the quiz chosen. */
	private static String search(String... query) throws Exception {
		// Resetting the panel with the class id first clears whatever an earlier test left in the
		// session, so each test starts from the same table.
		gbk.admin.get("gbk/SearchGrades.do?reset.panel=true&cid=" + gbk.cid);
		// The query parts are appended with no separator, so each one must begin with its own &.
		return gbk.admin.get("gbk/SearchGrades.do?assignmentSelection=" + gbk.assignmentId + String.join("", query));
	}

	/** The rows of the grades table: each row's cells joined by "|". */
	private static String rows(String page) {
		StringBuilder sb = new StringBuilder();
		// Only rows of class line count as data rows; DOTALL lets a row span several lines.
		Matcher row = Pattern.compile("<tr class=\"line\">(.*?)</tr>", Pattern.DOTALL).matcher(page);
		while (row.find()) {
			Matcher cell = Pattern.compile("<td[^>]*>(.*?)</td>", Pattern.DOTALL).matcher(row.group(1));
			while (cell.find())
				sb.append(cell.group(1).replaceAll("<[^>]*>", "").trim()).append('|');
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	public void classTableListsEachStudentsBestGradeAndTotal() throws Exception {
		String page = search();
		assertEquals(page, 200, gbk.admin.status);
		// Gamma has no record, so both her quiz and total cells show -; only Alpha, who has two
		// records, gets the parenthesised 2 after her best grade 8.
		assertEquals(page, "Alpha|Ann|" + gbk.uid("Alpha") + "|8 (2)|8|\n" + "Beta|Bob|" + gbk.uid("Beta") + "|5|5|\n"
				+ "Gamma|Gus|" + gbk.uid("Gamma") + "|-|-|\n", rows(page));
		assertTrue(page, page.contains(">Quiz</a></th>"));
	}

	@Test
	public void classTablePagesAtTheChosenRowCountAndSorts() throws Exception {
		search();
		// RefreshClassTable re-renders the table held in the session: at two rows a page, three
		// students give page 1 of 2, with Gamma alone on page 2.
		String first = gbk.admin.get("gbk/RefreshClassTable.do?numberOfRows=2");
		assertTrue(first, first.contains("Rows 1-2 of 3, page 1 of 2"));
		assertEquals(2, rows(first).split("\n").length);
		String second = gbk.admin.get("gbk/RefreshClassTable.do?page=2");
		assertTrue(second, second.contains("Rows 3-3 of 3, page 2 of 2"));
		assertTrue(second, rows(second).startsWith("Gamma|"));
		// Sorting ascending by the quiz column puts Beta's 5 before Alpha's 8; sort.total.desc
		// below reverses this, putting Alpha's total 8 first.
		String byQuiz = gbk.admin.get("gbk/SearchGrades.do?sort=sort." + gbk.assignmentId + "&numberOfRows=0");
		assertTrue(byQuiz, rows(byQuiz).startsWith("Beta|") && rows(byQuiz).contains("\nAlpha|"));
		String byTotal = gbk.admin.get("gbk/SearchGrades.do?sort=sort.total.desc");
		assertTrue(byTotal, rows(byTotal).startsWith("Alpha|") && rows(byTotal).contains("\nBeta|"));
	}

	@Test
	public void csvExportHoldsTheSameNumbers() throws Exception {
		search();
		String csv = new String(gbk.admin.download("gbk/RefreshClassTable.do?export=csv"), StandardCharsets.UTF_8);
		assertEquals(csv, 200, gbk.admin.status);
		// The header is accepted with or without quotes, and quotes are removed before the rows
		// are compared; Gamma's missing grades leave two empty fields.
		assertTrue(csv, csv.startsWith("\"Last name\",\"Given name\",\"Quiz\",\"Total\"") || csv.startsWith("Last name,Given name,Quiz,Total"));
		assertTrue(csv, csv.replace("\"", "").contains("Alpha,Ann,8,8"));
		assertTrue(csv, csv.replace("\"", "").contains("Beta,Bob,5,5"));
		assertTrue(csv, csv.replace("\"", "").contains("Gamma,Gus,,"));
	}

	@Test
	public void studentListShowsEveryAttemptOfTheChosenStudent() throws Exception {
		search();
		// view=list with a userId narrows the table to that one student, so no Beta row may
		// appear.
		String page = gbk.admin.get("gbk/SearchGrades.do?view=list&userId=" + gbk.uid("Alpha"));
		assertTrue(page, page.contains("Gradebook: students"));
		assertTrue(page, rows(page).startsWith("Alpha|Ann|" + gbk.uid("Alpha") + "|"));
		assertTrue(page, !rows(page).contains("Beta|"));
	}

	@Test
	public void questionTableShowsEachStudentsResponseAndGrade() throws Exception {
		search();
		// Group 0, reference 0 is the quiz's question. Alpha's row holds x+1 and grade 1 from her
		// second record rather than x+2 from her first. Gamma, with no answer, gets dashes, and
		// the three students make 3 question lines.
		String page = gbk.admin.get("gbk/SearchQuestions.do?quGroup=0&quRef=0");
		assertEquals(page, 200, gbk.admin.status);
		String rows = rows(page);
		assertTrue(page, rows.contains("Alpha|Ann|" + gbk.uid("Alpha") + "|x+1|1|"));
		assertTrue(page, rows.contains("Beta|Bob|" + gbk.uid("Beta") + "|2*x|0|"));
		assertTrue(page, rows.contains("Gamma|Gus|" + gbk.uid("Gamma") + "|-|-|"));
		assertTrue(page, page.contains("Question lines: 3"));
	}

	@Test
	public void questionDetailsOfARecordNameItsAssignmentAndStudent() throws Exception {
		search();
		// trId names Beta's only record, so the details header carries the quiz name and Beta as
		// the student.
		String page = gbk.admin.get("gbk/SearchQuestions.do?assignmentSelection=" + gbk.assignmentId + "&quGroup=0&quRef=0&userId="
				+ gbk.uid("Beta") + "&trId=" + betaRecord);
		// the score is the graded one: Beta's only answer has grade 0
		assertTrue(page, page.contains("Assignment: Quiz, class Quiz, started ")
				&& page.contains("duration   1 min , score 0 of 10.0</p>") && page.contains("Student: Bob Beta (" + gbk.uid("Beta") + ")"));
	}

	@Test
	public void studentsUserPanelShowsHisUserInfo() throws Exception {
		// Alpha's password is set directly in the database to the hex SHA-256 of
		// Classroom.PASSWORD, so the test can log in as her.
		gbk.count("UPDATE user_profiles SET userpassword = encode(sha256(?::bytea), 'hex') WHERE uid = ? RETURNING id",
				Classroom.PASSWORD, gbk.uid("Alpha"));
		WebApp.Browser alpha = Classroom.login(gbk.uid("Alpha"), Classroom.PASSWORD);
		alpha.get("modules/ClassHomepage.do?cid=" + gbk.cid);
		// Opening the class homepage first puts the class into Alpha's session; this request
		// carries no cid and relies on that.
		String page = alpha.get("gbk/SearchGrades.do?reset.panel=true");
		assertTrue(page, page.contains("User: Ann  Alpha (" + gbk.uid("Alpha") + "), email " + gbk.uid("Alpha") + "@localhost")
				&& page.contains("<p id=\"records\">Completed 0, active 0, to be graded 0, passed 0</p>"));
	}

	@Test
	public void classChooserEntryOpensTheChildClass() throws Exception {
		String child = gbk.name + "B";
		// cid=-1 together with a parent saves a new class under the gbk class, which must then
		// appear in the class chooser on the table page.
		gbk.admin.post("classadmin/SaveClass.do?cid=-1", "className", child, "parent", "" + gbk.cid);
		String page = search();
		Matcher link = Pattern.compile("<li><a href=\"/mapleta/(gbk/[^\"]*)\">" + child + "</a></li>").matcher(page);
		assertTrue(page, link.find());
		// The href is HTML-escaped, so &amp; is turned back into & before the link is requested.
		page = gbk.admin.get(link.group(1).replace("&amp;", "&"));
		assertTrue(page, page.contains("<p>Class: " + child + "</p>"));
	}
}
