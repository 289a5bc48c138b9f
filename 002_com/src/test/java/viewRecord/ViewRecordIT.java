/*
 * Checks who may see a graded test record through viewRecord.ViewRecord. setUp has the student
 * take the unproctored assignment once, answering the first question wrong and the second right,
 * then reads the id of the finished, inactive record. The tests open that record as the student,
 * as the class's instructor and as an instructor of another class.
 */
package viewRecord;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tallezo.mapleta.WebApp;

import test.Classroom;
import test.TestIT;

/**
 * A graded record and its details, as the student and the instructor see them.
 */
public class ViewRecordIT {

	static Classroom room;
	static WebApp.Browser student;
	static long record;

	@BeforeClass
	public static void setUp() throws Exception {
		WebApp.start();
		room = new Classroom();
		student = room.enter(room.student);
		String page = student.get("modules/test.Test?testId=" + room.unproctored);
		// The first page gets the WRONG click and moves on with next; the second gets RIGHT and is
		// graded, which gives the 0/1 and 1/1 that assertDetails expects.
		page = student.post("modules/test.Test", TestIT.join(TestIT.click(student, page, Classroom.WRONG), "actionID",
				"next", "page", "0", "testId", String.valueOf(room.unproctored)));
		student.post("modules/test.Test", TestIT.join(TestIT.click(student, page, Classroom.RIGHT), "actionID", "grade",
				"page", "1", "testId", String.valueOf(room.unproctored)));
		try (Connection c = Classroom.db()) {
			// Only an inactive record is a graded one, and this classroom's new student has taken
			// the assignment once.
			ResultSet rs = Classroom.query(c, "SELECT id FROM testrecord WHERE userid = ? AND active = false", room.studentId);
			assertTrue("a graded record", rs.next());
			record = rs.getLong(1);
		}
	}

	/**
	 * Each question's grade: the first answered wrong, the second right.
	 */
	private static void assertDetails(String page) {
		assertTrue(page, page.contains("Question 1: 0/1") && page.contains("Question 2: 1/1"));
	}

	@Test
	public void studentAndInstructorSeeTheRecordAndItsDetails() throws Exception {
		String page = student.get("modules/viewRecord.ViewRecord?testRecordId=" + record);
		assertTrue(page, student.status == 200 && page.contains(room.student));
		assertDetails(page);
		WebApp.Browser instructor = room.enter(room.instructor);
		page = instructor.get("modules/viewRecord.ViewRecord?testRecordId=" + record);
		// The total score of 1 is the one point from the two questions.
		assertTrue(page, page.contains(room.student) && page.contains("class=\"score\">1<"));
		assertDetails(page);
		page = student.get("modules/telnoTro.Login?actionID=viewdetails");
		assertDetails(page);
	}

	@Test
	public void aRecordOfAnotherClassOrAnUnknownOneIsRefused() throws Exception {
		// A second Classroom gives an instructor with no enrolment in the record's class.
		Classroom otherRoom = new Classroom();
		WebApp.Browser other = otherRoom.enter(otherRoom.instructor);
		String page = other.get("modules/viewRecord.ViewRecord?testRecordId=" + record);
		assertTrue(page, page.contains("There is no such test record in this class."));
		// Adding 100000 to the real id gives a record that is not found, which gets the same
		// message as a record of another class.
		page = student.get("modules/viewRecord.ViewRecord?testRecordId=" + (record + 100000));
		assertTrue(page, page.contains("There is no such test record in this class."));
	}
}
