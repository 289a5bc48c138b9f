/*
 * Each test creates an Instructor, builds assignments through the editor, and posts actionID
 * commands to AssignmentList.do. Every command returns the list page again, and rows are located
 * with Instructor.assignmentId. The tests cover copying, toggling visibility, moving, printing and
 * confirmed deletion, a delete with nothing chosen, and the synchronize action offered once the
 * class has a child.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.contentmanager.Instructor;

public class AssignmentListIT {

	private static String list(WebApp.Browser b, String... fields) throws Exception {
		return b.post("contentmanager/AssignmentList.do", fields);
	}

	@Test
	public void instructorCopiesHidesMovesPrintsAndDeletesAnAssignment() throws Exception {
		Instructor t = new Instructor("AL list class");
		long[] bank = t.bank("AL bank", "L one", "L two", "L three");
		WebApp.Browser b = t.browser;
		String page = t.buildAssignment("Homework", 2, bank);
		long id = Instructor.assignmentId(page, "Homework");
		// A freshly saved assignment is listed as visible.
		assertTrue(page, id > 0 && page.contains("class=\"visible\">true<"));

		page = list(b, "actionID", "copyAssignment", "assignmentId", "" + id);
		// A copy is named "Copy of" and listed after the original; copying that copy gives
		// "Copy(2) of".
		long copy = Instructor.assignmentId(page, "Copy of Homework");
		assertTrue(page, copy > 0 && page.indexOf(">Homework<") < page.indexOf(">Copy of Homework<"));
		page = list(b, "actionID", "copyAssignment", "assignmentId", "" + copy);
		assertTrue(page, Instructor.assignmentId(page, "Copy(2) of Homework") > 0);

		page = list(b, "actionID", "toggleAssignmentVisibility", "assignmentId", "" + id);
		// The lazy .*? ties the visible cell to the first row after the Homework cell; a second
		// toggle restores true.
		assertTrue(page, page.matches("(?s).*>Homework</td>.*?class=\"visible\">false<.*"));
		page = list(b, "actionID", "toggleAssignmentVisibility", "assignmentId", "" + id);
		assertTrue(page, page.matches("(?s).*>Homework</td>.*?class=\"visible\">true<.*"));

		// With the rows Homework, Copy of Homework and Copy(2) of Homework, moving index 0 to 2
		// gives Copy, Copy(2), Homework.
		page = list(b, "actionID", "moveAssignment", "moveFrom", "0", "moveTo", "2");
		assertTrue(page, page.indexOf(">Copy(2) of Homework<") < page.indexOf(">Homework<"));

		page = list(b, "actionID", "printAssignment", "assignmentId", "" + id);
		assertTrue(page, b.status == 200 && page.contains("Homework") && page.contains("Question 2"));

		// Without actionConfirmed, the first delete only asks for confirmation, and the row is
		// still listed.
		page = list(b, "actionID", "deleteAssignment", "assignmentId", "" + id);
		assertTrue(page, page.contains("Delete the assignment &quot;Homework&quot;?") && Instructor.assignmentId(page, "Homework") > 0);
		page = list(b, "actionID", "deleteAssignment", "assignmentId", "" + id, "actionConfirmed", "true");
		assertEquals(page, -1, Instructor.assignmentId(page, "Homework"));
		assertTrue(page, Instructor.assignmentId(page, "Copy of Homework") > 0);

		page = b.get("modules/ClassHomepage.do");
		assertTrue(page, page.contains("Copy of Homework"));
	}

	@Test
	public void deleteWithNoAssignmentChosenOnlyAlerts() throws Exception {
		Instructor t = new Instructor("AL nochoice class");
		// An id of -1 means no assignment is chosen, which produces only the alert.
		String page = list(t.browser, "actionID", "deleteAssignment", "assignmentId", "-1");
		assertTrue(page, page.contains("Choose the assignment to delete."));
	}

	@Test
	public void synchronizeIsOfferedInAChildClassAndShowsTheList() throws Exception {
		Instructor parent = new Instructor("AL parent class");
		parent.buildAssignment("Shared", 2, parent.bank("ALS bank", "S one", "S two"));
		WebApp.Browser b = parent.browser;
		// Saving a class with parent set to this class gives it a child, which is what makes the
		// list offer synchronizeAssignments.
		b.post("classadmin/SaveClass.do", "className", "AL child class " + System.nanoTime(), "parent", "" + parent.classId);
		String page = b.get("contentmanager/AssignmentList.do");
		assertTrue(page, page.contains("synchronizeAssignments"));
		page = list(b, "actionID", "synchronizeAssignments");
		assertTrue(page, b.status == 200 && page.contains("Shared"));
	}
}
