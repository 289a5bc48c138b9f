/*
 * Logs in as admin with terminateOldSession, so a session left by another test does not block it,
 * then posts the admin forms and reads the result pages. New rows are named with System.nanoTime
 * so each run finds its own row, and idOfRow pulls out the row id that the edit and delete steps
 * need.
 */
package com.tallezo.mapleta.systemadmin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.tallezo.mapleta.WebApp;

/**
 * The system administrator's screens: LTI field and role mappings, consumer keys, the mail test
 * and the admin home.
 */
public class SystemAdminIT {

	private static WebApp.Browser admin() throws Exception {
		WebApp.Browser admin = new WebApp.Browser();
		admin.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		return admin;
	}

	/** The id in the first cell of the table row that shows text. */
	private static String idOfRow(String page, String text) {
		// Pattern.quote makes any regex characters in the text match literally. A row
		// <tr><td>12</td><td>custom_sis_5</td> gives 12. The assert fails with the whole page when
		// no row matches.
		Matcher m = Pattern.compile("<tr><td>(\\d+)</td><td>" + Pattern.quote(text) + "</td>").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void fieldMappingIsAddedEditedAndDeleted() throws Exception {
		WebApp.Browser admin = admin();
		String param = "custom_sis_" + System.nanoTime();
		// Opens the add form first, then saves through the add action.
		admin.post("systemadmin/FieldMapping.do", "actionType", "add");
		String page = admin.post("systemadmin/AddFieldMapping.do", "actionType", "save", "externalParameter", param,
				"userProfileField", "STUDENT_ID", "priority", "3");
		String id = idOfRow(page, param);

		page = admin.post("systemadmin/FieldMapping.do", "actionType", "edit", "fieldMappingId", id);
		assertTrue(page, page.contains("value=\"" + param + "\""));
		page = admin.post("systemadmin/EditFieldMapping.do", "actionType", "save", "fieldMappingId", id,
				"externalParameter", param + "x", "userProfileField", "EMAIL", "priority", "3");
		// The edited row shows the new parameter and the new profile field side by side.
		assertTrue(page, page.contains(param + "x</td><td>EMAIL"));

		page = admin.post("systemadmin/FieldMapping.do", "actionType", "delete", "fieldMappingId", id);
		assertFalse(page, page.contains(param));
	}

	@Test
	public void roleMappingIsAddedEditedAndDeletedAndADuplicateRefused() throws Exception {
		WebApp.Browser admin = admin();
		String role = "urn:lti:role:localhost/Tutor" + System.nanoTime();
		String page = admin.post("systemadmin/AddRoleMapping.do", "actionType", "save", "lmsRole", role,
				"mapletaRoleId", "3");
		String id = idOfRow(page, role);

		// Saving the same LMS role again with another role id is refused. The add form comes back
		// with the role filled in, an error shown as a list item or with the word already, and no
		// ??? text.
		page = admin.post("systemadmin/AddRoleMapping.do", "actionType", "save", "lmsRole", role, "mapletaRoleId", "4");
		assertTrue(page, page.contains("Add role mapping") && page.contains(role) && !page.contains("???"));
		assertTrue(page, page.contains("<li>") || page.toLowerCase().contains("already"));

		page = admin.post("systemadmin/RoleMapping.do", "actionType", "edit", "roleMappingId", id);
		assertTrue(page, page.contains("value=\"" + role + "\""));
		page = admin.post("systemadmin/EditRoleMapping.do", "actionType", "save", "roleMappingId", id,
				"lmsRole", role, "mapletaRoleId", "4");
		assertTrue(page, page.contains(role + "</td><td>") && page.contains("(4)"));

		page = admin.post("systemadmin/RoleMapping.do", "actionType", "delete", "roleMappingId", id);
		assertFalse(page, page.contains(role));
	}

	@Test
	public void consumerKeyIsAddedAndDeleted() throws Exception {
		WebApp.Browser admin = admin();
		String page = admin.post("systemadmin/SharedSecret.do", "NewSecret", "new");
		// The new key is read from the element with id consumerKey and must also appear in the key
		// table.
		Matcher m = Pattern.compile("id=\"consumerKey\">([^<]+)<").matcher(page);
		assertTrue(page, m.find());
		String key = m.group(1);
		assertTrue(page, page.contains("<td class=\"key\">" + key + "</td>"));

		page = admin.post("systemadmin/SharedSecret.do", "deleteKey", key);
		assertFalse(page, page.contains(key));
	}

	@Test
	public void mailTestReachesTheLocalSmtpServer() throws Exception {
		WebApp.Browser admin = admin();
		// Starts a local SMTP server from GreenMail on the port of its ServerSetupTest.SMTP setup,
		// 3025, which the mail test is pointed at.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		try {
			String page = admin.post("systemadmin/EmailTest.do", "mailServers", "localhost:3025");
			assertTrue(page, page.contains("Mail works: true"));
		} finally {
			smtp.stop();
		}
		// With the server stopped, the same address fails, so the result reflects a real
		// connection.
		String page = admin.post("systemadmin/EmailTest.do", "mailServers", "localhost:3025");
		assertTrue(page, page.contains("Mail works: false"));
	}

	@Test
	public void adminHomeShowsTheSystemStatus() throws Exception {
		String page = admin().get("systemadmin/SystemAdmin.do");
		assertTrue(page, page.contains("System administration") && page.contains("verifyMaple: true"));
	}
}
