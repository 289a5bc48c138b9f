/*
 * Each test creates an Instructor in a new class and drives AssignmentEdit.do with fromTab and
 * selectedTab pairs. The server session holds the assignment being edited between posts, so the
 * posts must stay in this order: the name tab first, then questions, then later tabs, and finally
 * ReviewAndFinish. The tests check the rendered pages, the assignment list the editor exits to,
 * and the database.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.contentmanager.Instructor;

public class AssignmentEditIT {

	/**
	 * Posts go through the instructor's browser, whose cookies carry the session that holds the
	 * assignment being edited.
	 */
	private static String edit(WebApp.Browser b, String... fields) throws Exception {
		return b.post("contentmanager/AssignmentEdit.do", fields);
	}

	@Test
	public void instructorBuildsAnAssignmentThroughTheTabs() throws Exception {
		Instructor t = new Instructor("AE build class");
		// bank[0] is the bank id, and bank[1] to bank[3] are the ids of the three questions.
		long[] bank = t.bank("AE bank", "Q one", "Q two", "Q three");
		WebApp.Browser b = t.browser;
		String page = b.post("contentmanager/AssignmentList.do", "actionID", "addAssignment");
		assertTrue(page, page.contains("Assignment: name") && page.contains("Unproctored Test"));
		page = edit(b, "fromTab", "1", "selectedTab", "2", "name", "Quiz A", "mode", "2");
		assertTrue(page, page.contains("Assignment: questions") && page.contains("AE bank"));
		page = edit(b, "fromTab", "2", "selectedTab", "2", "actionID", "QBSelect", "questionBank", "" + bank[0]);
		assertTrue(page, page.contains("AE bank topic") && page.contains("OpenTopic"));
		// The first two questions become the group Pair; the next post adds the third question as
		// a group of its own, shown under its name Q three.
		page = edit(b, "fromTab", "2", "selectedTab", "2", "actionID", "AddAsGroup", "questionBank", "" + bank[0],
				"selectedQuestions", "" + bank[1], "selectedQuestions", "" + bank[2], "groupName", "Pair");
		page = edit(b, "fromTab", "2", "selectedTab", "2", "actionID", "AddAsItems", "questionBank", "" + bank[0],
				"selectedQuestions", "" + bank[3]);
		assertTrue(page, page.contains("class=\"groupName\">Pair<") && page.contains("class=\"groupName\">Q three<"));
		// The repeated groupSelects and groupWeightings values pair with the groups in order: Pair
		// picks 1 with weight 2, and Q three picks 1 with weight 3.
		page = edit(b, "fromTab", "2", "selectedTab", "3", "groupSelects", "1", "groupSelects", "1",
				"groupWeightings", "2", "groupWeightings", "3");
		assertTrue(page, page.contains("Assignment: policies") && page.contains("name=\"timeLimit\""));
		page = edit(b, "fromTab", "3", "selectedTab", "5", "start", "2030-01-02 10:00", "end", "2030-01-09 10:00",
				"timeLimit", "30", "visible", "on");
		assertTrue(page, page.contains("name=\"weighting\""));
		// Each tab is posted from the tab before it: 7 from 5, 8 from 7 and 9 from 8. All three
		// must show the policies heading.
		for (int tab : new int[] {7, 8, 9})
			assertTrue("tab " + tab, edit(b, "fromTab", "" + (tab == 7 ? 5 : tab - 1), "selectedTab", "" + tab,
					"name", "Quiz A", "mode", "2").contains("Assignment: policies"));
		page = edit(b, "fromTab", "9", "selectedTab", "4", "exitText", "Well done");
		assertTrue(page, page.contains("Quiz A") && page.contains("30") && page.contains("Pair: pick 1 of 2, 2 point(s)"));
		page = edit(b, "fromTab", "4", "selectedTab", "4", "actionID", "ReviewAndFinish", "forward",
				"assignmentEditDefaultExitForward");
		// Reads the id from the row named Quiz A on the list page; -1 means the row is missing.
		long id = Instructor.assignmentId(page, "Quiz A");
		assertTrue(page, id > 0);
		page = b.post("contentmanager/AssignmentList.do", "actionID", "showAssignmentSummary", "assignmentId", "" + id);
		assertTrue(page, page.contains("Q three: pick 1 of 1, 3 point(s)") && page.contains("1/2/30"));
	}

	@Test
	public void anAssignmentWithNoNameIsRefused() throws Exception {
		Instructor t = new Instructor("AE noname class");
		WebApp.Browser b = t.browser;
		b.post("contentmanager/AssignmentList.do", "actionID", "addAssignment");
		// A name of one space is refused just like an empty one, and the editor stays on the name
		// tab.
		String page = edit(b, "fromTab", "1", "selectedTab", "2", "name", " ", "mode", "2");
		assertTrue(page, page.contains("Assignment: name") && page.contains("Give the assignment a name."));
		page = edit(b, "fromTab", "1", "selectedTab", "4", "name", "", "mode", "2");
		page = edit(b, "fromTab", "4", "selectedTab", "4", "actionID", "ReviewAndFinish");
		assertTrue(page, page.contains("Give the assignment a name."));
		// query returns -1 when there is no row, so this proves no assignment was stored for the
		// class.
		assertEquals(-1, Instructor.query("SELECT id FROM assignment WHERE classid = ?", t.classId));
	}

	@Test
	public void advancedPolicyCriterionIsAddedAndRemoved() throws Exception {
		Instructor t = new Instructor("AE policy class");
		long[] bank = t.bank("AEP bank", "P one", "P two");
		// Building the assignment First beforehand gives the criterion's test dropdown an
		// assignment to offer.
		t.buildAssignment("First", 2, bank);
		WebApp.Browser b = t.browser;
		b.post("contentmanager/AssignmentList.do", "actionID", "addAssignment");
		edit(b, "fromTab", "1", "selectedTab", "2", "name", "Second", "mode", "2");
		String page = edit(b, "fromTab", "2", "selectedTab", "6");
		assertTrue(page, page.contains("Advanced policy") && !page.contains("has.0.0"));
		page = edit(b, "fromTab", "6", "selectedTab", "6", "actionID", "AddCriterion");
		assertTrue(page, page.contains("name=\"has.0.0\"") && page.contains(">First<"));
		// (?s) lets .* span lines, and the capture takes the first option value of the test.0.0
		// select.
		String test = page.replaceAll("(?s).*name=\"test.0.0\"><option value=\"(\\d+)\".*", "$1");
		// Fields are named kind.criterion.element; AddElement on criterion 0 adds element 0.1.
		page = edit(b, "fromTab", "6", "selectedTab", "6", "actionID", "AddElement", "element", "0",
				"has.0.0", "1", "crit.0.0", "0", "test.0.0", test);
		assertTrue(page, page.contains("name=\"has.0.1\"") && page.contains("<option value=\"1\" selected>"));
		// Deleting criterion 0 removes both of its elements, so no has.0.0 field is left.
		page = edit(b, "fromTab", "6", "selectedTab", "6", "actionID", "DeleteCriterion",
				"has.0.0", "1", "crit.0.0", "0", "test.0.0", test, "has.0.1", "0", "crit.0.1", "0", "test.0.1", test);
		assertFalse(page, page.contains("has.0.0"));
	}
}
