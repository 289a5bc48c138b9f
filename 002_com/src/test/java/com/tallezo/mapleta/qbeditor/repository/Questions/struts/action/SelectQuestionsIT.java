/*
 * Drives the question bank editor's selection actions over HTTP as an instructor and checks their
 * effects directly in the question and question_group_map tables. Each test makes its own class
 * and bank through Instructor, whose bank call returns the bank group id first and the question
 * ids after it. Pages are read through the instructor's WebApp.Browser, and database checks go
 * through Instructor.query, which reads one number back.
 */
package com.tallezo.mapleta.qbeditor.repository.Questions.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.contentmanager.Instructor;

public class SelectQuestionsIT {

	/**
	 * Reads a boolean column of one question as 1 or 0 through a CASE expression, since
	 * Instructor.query hands back a number. The column text is pasted into the SQL as is, so it
	 * must name a column or expression of the question table.
	 */
	private static long column(String column, long id) throws Exception {
		return Instructor.query("SELECT CASE WHEN " + column + " THEN 1 ELSE 0 END FROM question WHERE id = ?", id);
	}

	@Test
	public void selectedQuestionsAreMadePrivateAndPublicClonedExportedDeletedAndUndeleted() throws Exception {
		Instructor t = new Instructor("SQ class");
		// The nanoTime suffix makes the name unique per run, so the later lookup by this name plus
		// " - clone" finds this run's clone.
		String one = "SQ one " + System.nanoTime();
		long[] bank = t.bank("SQ bank", one, "SQ two");
		WebApp.Browser b = t.browser;
		String q = String.valueOf(bank[1]);
		b.post("qbeditor/SelectQuestions.do", "actionID", "make_private", "questions", q);
		assertEquals(1, column("private", bank[1]));
		b.post("qbeditor/SelectQuestions.do", "actionID", "make_public", "questions", q);
		assertEquals(0, column("private", bank[1]));

		// Gives the question a questionfields text of the form name=<its name> followed by a
		// newline. The export further down expects the clone's name in the field line qu.1.1.name,
		// ending with @. RETURNING id gives the update a row to read back.
		Instructor.query("UPDATE question SET questionfields = 'name=' || name || E'\\n' WHERE id = ? RETURNING id", bank[1]);
		String page = b.post("qbeditor/SelectQuestions.do", "actionID", "clone", "questions", q);
		long clone = Instructor.query("SELECT id FROM question WHERE name = ?", one + " - clone");
		assertTrue(page, b.status == 200 && clone > 0);
		page = b.post("qbeditor/SelectQuestions.do", "actionID", "export", "questions", "" + clone);
		assertTrue(page, page.contains("qu.1.1.name=" + one + " - clone@"));

		// The questions parameter is repeated to select two questions in one export.
		String qu = b.post("qbeditor/SelectQuestions.do", "actionID", "export", "questions", q, "questions", "" + bank[2]);
		assertTrue(qu, qu.contains(one) && qu.contains("SQ two"));

		b.post("qbeditor/SelectQuestions.do", "actionID", "delete", "questions", q);
		assertEquals(1, column("deleted", bank[1]));
		b.post("qbeditor/SelectQuestions.do", "actionID", "undelete", "questions", q);
		assertEquals(0, column("deleted", bank[1]));
	}

	@Test
	public void newBankAndCancelListTheQuestions() throws Exception {
		Instructor t = new Instructor("SQ list class");
		String page = t.browser.post("modules/dbEdit.Upload", "actionID", "new_qb_confirmed");
		assertTrue(page, t.browser.status == 200 && page.contains("<h1>Questions</h1>"));
		page = t.browser.post("modules/dbEdit.Upload", "actionID", "cancel_qb");
		assertTrue(page, t.browser.status == 200 && page.contains("<h1>Questions</h1>"));
	}

	@Test
	public void addToGroupsListsTheClassGroupsMarksAQuestionsOwnAndAddsTheQuestionsToTheCheckedOnes() throws Exception {
		Instructor t = new Instructor("SQ groups class");
		long[] bank = t.bank("SQG bank", "SQG one", "SQG two");
		// Adds a child group of the bank group and a separate top-level group, both with the class
		// as creator.
		long sub = Instructor.query("INSERT INTO question_group (name, creator, created, parent) VALUES ('SQG sub', ?, now(), ?) RETURNING id",
				t.classId, bank[0]);
		long third = Instructor.query("INSERT INTO question_group (name, creator, created, parent) VALUES ('SQG third', ?, now(), NULL) RETURNING id",
				t.classId);
		String one = "" + bank[1], two = "" + bank[2];
		String maps = "SELECT count(*) FROM question_group_map WHERE questionid IN (?, ?)";
		WebApp.Browser b = t.browser;
		String page = b.post("qbeditor/SelectQuestions.do", "actionID", "add_to_groups", "questions", one, "questions", two);
		assertTrue(page, page.contains("SQG two</td>") && page.contains(">SQG bank topic</td>") && page.contains(">SQG third</td>"));

		page = b.post("qbeditor/ModifyQuestionGroups.do", "save", "true", "questions", one, "questions", two,
				"groups", "" + bank[0], "groups", "" + sub);
		assertTrue(page, page.contains("<h1>Questions</h1>"));
		assertEquals(6, Instructor.query(maps, bank[1], bank[2]));
		page = b.post("qbeditor/SelectQuestions.do", "actionID", "add_to_groups", "questions", one);
		// With one question selected, a group it already belongs to is shown checked and any other
		// group is not.
		assertTrue(page, page.contains("value=\"" + sub + "\" checked") && page.contains("value=\"" + third + "\">"));
		b.post("qbeditor/ModifyQuestionGroups.do", "save", "true", "questions", one, "groups", "" + third);
		assertEquals(1, Instructor.query("SELECT count(*) FROM question_group_map WHERE questionid = ? AND questiongroupid = ?",
				bank[1], third));
		page = b.post("qbeditor/ModifyQuestionGroups.do", "save", "true", "questions", two);
		assertTrue(page, b.status == 200 && page.contains("<h1>Questions</h1>"));
		// The count goes from 6 to 7. The save that checked only SQG third added one row and
		// removed none for SQG sub, and the save with no group checked changed nothing, so
		// unchecked groups are kept rather than dropped.
		assertEquals(7, Instructor.query(maps, bank[1], bank[2]));
	}

	@Test
	public void aQuestionInAnAssignmentCannotBeMadePrivate() throws Exception {
		Instructor t = new Instructor("SQ used class");
		long[] bank = t.bank("SQU bank", "SQU one", "SQU two");
		t.buildAssignment("Uses them", 2, bank);
		String page = t.browser.post("qbeditor/SelectQuestions.do", "actionID", "make_private", "questions", "" + bank[1]);
		assertTrue(page, page.contains("cannot be made private: assignments use it."));
		assertEquals(0, column("private", bank[1]));
	}

	@Test
	public void revisionsShowTheQuestionWithItsRevisionsAndRefuseAnotherClassPrivateOne() throws Exception {
		Instructor t = new Instructor("RV class");
		long[] bank = t.bank("RV bank", "RV one");
		// Inserts an older question whose latestrevision points at question one, so it is listed
		// as one of that question's revisions.
		Instructor.query("INSERT INTO question (name, mode, questiontext, info, author, created, lastmodified, latestrevision)"
				+ " VALUES ('RV older', 'formula', '', '', ?, now(), now(), ?) RETURNING id", t.classId, bank[1]);
		String page = t.browser.get("qbeditor/Revision.do?id=" + bank[1]);
		assertTrue(page, page.contains("RV one") && page.contains("<td>RV older</td>"));
		Instructor other = new Instructor("RV other class");
		// Once question one is private, an instructor of another class is refused its revisions.
		Instructor.query("UPDATE question SET private = true WHERE id = ? RETURNING id", bank[1]);
		page = other.browser.get("qbeditor/Revision.do?id=" + bank[1]);
		assertTrue(page, page.contains("You may not see the revisions of question"));
	}
}
