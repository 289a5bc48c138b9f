/*
 * Runs a whole LTI 1.0 learner flow. A signed launch, whose link is already mapped to the class's
 * unproctored assignment, opens the test. The learner answers its two pages, and grading sends the
 * result to a local outcomes receiver. That receiver must record 0.5 for the launch's
 * lis_result_sourcedid. The receiver runs only inside the try block and is stopped in finally.
 */
package com.tallezo.mapleta.lti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;

import stubs.lti.OutcomesReceiver;
import test.Classroom;
import test.TestIT;

/**
 * A learner launched from an LMS into an assignment takes it, and the grade goes back to the
 * LMS's outcome service (the stand-in receiver) as a replaceResult signed with the launch's key.
 */
public class LtiOutcomesIT {

	@Test
	public void launchedTestPostsItsOutcomeToTheLms() throws Exception {
		WebApp.start();
		Classroom room = new Classroom();
		String[] pair = LtiResourceIT.newConsumerKey();
		// nanoTime keeps the user, course and link unique, so the mapping key below is new on
		// every run.
		String user = "l" + System.nanoTime(), course = "course-" + user, link = "quiz-" + user;
		long assignmentId;
		try (Connection c = Classroom.db()) {
			// The mapping needs the assignment id that lies behind the class's unproctored
			// assignment_class row.
			ResultSet rs = Classroom.query(c, "SELECT assignmentid FROM assignment_class WHERE id = ?", room.unproctored);
			rs.next();
			assignmentId = rs.getLong(1);
			// the instructor has chosen the assignment for the link on the mapping screen
			Classroom.query(c, "INSERT INTO lti_mapping (resource_guid, class_id, assignment_id) VALUES (?, ?, ?)"
					+ " RETURNING resource_guid", pair[0] + "/" + course + "/" + link, room.cid, assignmentId);
		}
		// The receiver is given the launch's key and secret; its port is read back to build
		// lis_outcome_service_url.
		OutcomesReceiver lms = new OutcomesReceiver(0, pair[0], pair[1]);
		lms.start();
		try {
			WebApp.Browser b = new WebApp.Browser();
			// The custom class and assignment ids, together with the mapping, let the launch open
			// the test directly at page 1 of 2.
			String page = b.post("lti/", LtiResourceIT.signed(pair[0], pair[1], "lti_message_type",
					"basic-lti-launch-request", "lti_version", "LTI-1p0", "user_id", user, "roles", "Learner",
					"lis_person_name_given", "Lea", "lis_person_name_family", "Rner" + user,
					"lis_person_contact_email_primary", user + "@lms.localhost", "context_id", course,
					"resource_link_id", link, "tool_consumer_info_product_family_code", "standin",
					"custom_mapleta_class_id", String.valueOf(room.cid), "custom_mapleta_assignment_id",
					String.valueOf(assignmentId), "lis_outcome_service_url",
					"http://localhost:" + lms.getPort() + "/outcomes", "lis_result_sourcedid", "result-" + user));
			assertTrue(page, page.contains("ClickableImageApplet") && page.contains("Page 1 of 2"));
			// The right answer is clicked on page 0 and next is submitted; the wrong answer is
			// then clicked on page 1 and graded, so one right of two gives 0.5.
			page = b.post("modules/test.Test", TestIT.join(TestIT.click(b, page, Classroom.RIGHT), "actionID", "next",
					"page", "0", "testId", String.valueOf(room.unproctored)));
			page = b.post("modules/test.Test", TestIT.join(TestIT.click(b, page, Classroom.WRONG), "actionID", "grade",
					"page", "1", "testId", String.valueOf(room.unproctored)));
			assertTrue(page, page.contains("Your grade"));
			// The receiver's scores are keyed by lis_result_sourcedid.
			assertEquals(lms.getScores().toString(), "0.5", lms.getScore("result-" + user));
		} finally {
			// Runs even when an assertion fails, so the receiver is always stopped.
			lms.stop();
		}
	}
}
