/*
 * Checks external grades for one shared GbkClass holding the students Alpha and Beta. Its admin
 * browser posts to the gbk actions, and each result is checked on the returned HTML and, through
 * GbkClass.count, on external_assignment and external_testrecord. row reduces a student's line of
 * the grades table to cells joined by "|". externalId finds an assignment by name in this class
 * and returns 0 when there is none. The CSV tests first upload to ParseCSV and then post
 * ImportCSV, which sends no data of its own.
 */
package com.tallezo.mapleta.gbk.external.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tallezo.mapleta.gbk.GbkClass;

/**
 * External grades of a class with two students: added, edited and deleted through the form, and
 * imported from a CSV file after a preview.
 */
public class ExternalGradesIT {

	/**
	 * These are set once for all tests, so each test uses its own assignment names.
	 */
	private static GbkClass gbk;
	private static long alpha;
	private static long beta;

	@BeforeClass
	public static void classWithStudents() throws Exception {
		// Logins are the class name plus the surname, lower case, and the expected rows are built
		// from uid("Alpha") and uid("Beta").
		gbk = new GbkClass("gbkExt");
		alpha = gbk.student("Alpha", "Ann");
		beta = gbk.student("Beta", "Bob");
	}

	private static long externalId(String name) throws Exception {
		// coalesce turns "no row" into 0, and max takes the newest id if the name occurs twice.
		return gbk.count("SELECT coalesce(max(id), 0) FROM external_assignment WHERE classid = ? AND name = ?", gbk.cid, name);
	}

	/** The class table row of a student: its cells joined by "|". */
	private static String row(String page, String sn) {
		// DOTALL lets .*? cross line breaks, and being lazy it stops at the first </tr> after the
		// surname cell. The surname cell itself lies outside group 1.
		Matcher row = Pattern.compile("<tr class=\"line\"><td>" + sn + "</td>(.*?)</tr>", Pattern.DOTALL).matcher(page);
		assertTrue(page, row.find());
		// Each </td> becomes "|", other tags are dropped and all whitespace removed. Cells Ann,
		// the login, 15 and 15 give "Ann|login|15|15|".
		return row.group(1).replaceAll("</td>", "|").replaceAll("<[^>]*>", "").replaceAll("\\s", "");
	}

	@Test
	public void externalAssignmentIsAddedEditedAndDeleted() throws Exception {
		String form = gbk.admin.get("gbk/External.do");
		assertTrue(form, form.contains(gbk.uid("Alpha")) && form.contains(gbk.uid("Beta")));
		// id 0 asks for a new assignment. The repeated users, trIds, comments and scores fields
		// pair up by position, and trIds 0 means the student has no record yet.
		String saved = gbk.admin.post("gbk/AddExternal.do", "id", "0", "name", "Lab", "totalPoints", "20", "passingScore", "11",
				"users", "" + alpha, "trIds", "0", "comments", "", "scores", "15",
				"users", "" + beta, "trIds", "0", "comments", "", "scores", "12");
		assertTrue(saved, saved.contains("The external assignment is saved."));
		long lab = externalId("Lab");
		assertTrue(lab > 0);
		String table = gbk.admin.get("gbk/SearchGrades.do?reset.panel=true");
		assertEquals(table, "Ann|" + gbk.uid("Alpha") + "|15|15|", row(table, "Alpha"));
		assertEquals(table, "Bob|" + gbk.uid("Beta") + "|12|12|", row(table, "Beta"));

		// edit: the form holds the records, the browser sends them back with a new score for Alpha
		String edit = gbk.admin.get("gbk/External.do?id=" + lab);
		// The first trIds value found is taken as Alpha's record and the second as Beta's.
		Matcher trIds = Pattern.compile("name=\"trIds\" value=\"(\\d+)\"").matcher(edit);
		assertTrue(edit, trIds.find());
		String alphaRecord = trIds.group(1);
		assertTrue(edit, trIds.find());
		String betaRecord = trIds.group(1);
		assertTrue(edit, !alphaRecord.equals("0") && !betaRecord.equals("0") && edit.contains("value=\"Lab\""));
		assertTrue(edit, edit.contains("name=\"passingScore\" value=\"11.0\""));
		// The form is sent back with the record ids it held and a new score of 18 for Alpha.
		gbk.admin.post("gbk/AddExternal.do", "id", "" + lab, "name", "Lab", "totalPoints", "20", "passingScore", "11",
				"users", "" + alpha, "trIds", alphaRecord, "comments", "", "scores", "18",
				"users", "" + beta, "trIds", betaRecord, "comments", "", "scores", "12");
		// There are still two records: the edit updated the existing ones rather than adding new
		// ones.
		assertEquals(2, gbk.count("SELECT count(*) FROM external_testrecord WHERE externalassignmentid = ?", lab));
		table = gbk.admin.get("gbk/SearchGrades.do?reset.panel=true");
		assertEquals(table, "Ann|" + gbk.uid("Alpha") + "|18|18|", row(table, "Alpha"));

		String deleted = gbk.admin.post("gbk/DeleteExternal.do", "id", "" + lab);
		assertTrue(deleted, deleted.contains("The external assignment is deleted.") && !deleted.contains(">Lab<"));
		// Deleting removes the records as well as the assignment itself.
		assertEquals(0, gbk.count("SELECT count(*) FROM external_testrecord WHERE externalassignmentid = ?", lab));
		assertEquals(0, externalId("Lab"));
	}

	private static String upload(String csv) throws Exception {
		// as the form on gbk/External.do sends it: logins are looked up among the students (role 4)
		return gbk.admin.upload("gbk/ParseCSV.do", "file", "grades.csv", csv.getBytes(StandardCharsets.UTF_8),
				"uniqueIdentifier", "4");
	}

	@Test
	public void csvOfGradesIsPreviewedThenSaved() throws Exception {
		// The header names the assignment, two lines with an empty login follow, and then one line
		// per student.
		String preview = upload("login,Essay\n,10\n,5\n" + gbk.uid("Alpha") + ",7\n" + gbk.uid("Beta") + ",9.5\n");
		assertTrue(preview, preview.contains("Import grades: preview") && preview.contains("Essay"));
		assertEquals(preview, "Ann|" + gbk.uid("Alpha") + "|7|7|", row(preview, "Alpha"));
		// The preview stores nothing; the assignment exists only after ImportCSV.
		assertEquals(0, externalId("Essay"));
		String table = gbk.admin.post("gbk/ImportCSV.do", "import", "import");
		assertTrue(table, table.contains("The grades are imported."));
		assertEquals(table, "Bob|" + gbk.uid("Beta") + "|9.5|9.5|", row(table, "Beta"));
		assertEquals(2, gbk.count("SELECT count(*) FROM external_testrecord WHERE externalassignmentid = ?", externalId("Essay")));
	}

	@Test
	public void csvWithAnUnknownUserOrABadHeaderIsRefused() throws Exception {
		// The nanoTime suffix ensures the login matches no user.
		String preview = upload("login,Unknown\n,10\n,5\nnobody" + System.nanoTime() + ",7\n");
		assertTrue(preview, preview.contains("Not in the class: nobody"));
		String refused = gbk.admin.post("gbk/ImportCSV.do", "import", "import");
		assertTrue(refused, refused.contains("The file names users who are not in this class."));
		assertEquals(0, externalId("Unknown"));

		// "ten" stands where a number is expected, so the header is refused and nothing is stored.
		String header = upload("login,BadHeader\n,ten\n,5\n" + gbk.uid("Alpha") + ",7\n");
		assertTrue(header, header.contains("must name the assignments"));
		assertEquals(0, externalId("BadHeader"));

		// Alpha's line has "seven" and is not read, so only Beta shows in the preview table.
		String line = upload("login,Quiz,Lab\n,10,10\n,5,5\n" + gbk.uid("Alpha") + ",7,seven\n" + gbk.uid("Beta") + ",8,9\n");
		assertTrue(line, line.contains("Line not read") && line.contains("<td>Beta</td>") && !line.contains("<td>Alpha</td>"));
	}
}
