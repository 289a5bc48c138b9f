/*
 * Builds two assignments over one question bank, titled as a proctored exam and a practice set
 * with different type numbers, and checks that the proctor's chooser page lists the first and
 * leaves out the second.
 */
package com.tallezo.mapleta.proctor.tiles;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.tallezo.mapleta.contentmanager.Instructor;

public class AssignmentChooserIT {

	@Test
	public void theChooserLeavesOutPracticeAssignments() throws Exception {
		Instructor t = new Instructor("PC class");
		long[] bank = t.bank("PC bank", "PC one", "PC two");
		t.buildAssignment("Proctored exam", 1, bank);
		t.buildAssignment("Practice set", 3, bank);
		String page = t.browser.get("proctor/AssignmentChooser.do");
		assertTrue(page, page.contains(">Proctored exam<") && !page.contains("Practice set"));
	}
}
