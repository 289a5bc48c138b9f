/*
 * Logs in as the administrator through a WebApp.Browser and drives the class admin screens over
 * HTTP. Class ids are read from the list page with a regular expression and then used to delete
 * and restore classes. The tests cover the full save, delete and restore round trip, the restore
 * confirmation for a child whose parent is also deleted, and the refusal of a duplicate class
 * name.
 */
package com.tallezo.mapleta.classadmin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;

/**
 * Class admin: save a class, delete it, find it among the deleted and restore it.
 */
public class ClassAdminIT {

	private static WebApp.Browser admin() throws Exception {
		WebApp.Browser admin = new WebApp.Browser();
		// terminateOldSession=true lets the login succeed even when the administrator already has
		// a session elsewhere.
		admin.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		return admin;
	}

	private static String cid(WebApp.Browser admin, String name) throws Exception {
		String page = admin.get("classadmin/ListClasses.do?name=" + URLEncoder.encode(name, "UTF-8"));
		// Matches an option value followed by "> " and the quoted name, so a class whose name only
		// contains this name as a substring is not picked up.
		Matcher m = Pattern.compile("value=\"(\\d+)\"> " + Pattern.quote(name)).matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void classIsSavedDeletedAndRestored() throws Exception {
		WebApp.Browser admin = admin();
		// The nanoTime suffix keeps the name unique, because a second class with the same name is
		// refused.
		String name = "Admin class " + System.nanoTime();
		String page = admin.post("classadmin/SaveClass.do", "className", name, "classShortName", "ac",
				"courseId", "AC-1", "school", "Tallezo", "description", "a class");
		assertTrue(page, admin.status == 200 && page.contains(name));

		String q = URLEncoder.encode(name, "UTF-8");
		String cid = cid(admin, name);

		page = admin.post("classadmin/DeleteAndRestore.do", "actionID", "delete", "selectedItems", cid);
		assertTrue(page, page.contains("Classes deleted"));
		// A deleted class is missing from the plain list and appears only in the mode=restore
		// list.
		assertFalse(admin.get("classadmin/ListClasses.do?name=" + q).contains(name));

		page = admin.get("classadmin/ListClasses.do?mode=restore&name=" + q);
		assertTrue(page, page.contains("ConfirmClassesToRestore.do?classid=" + cid));
		page = admin.get("classadmin/ConfirmClassesToRestore.do?classid=" + cid);
		assertTrue(page, page.contains("value=\"" + cid + "\"") && !page.contains("Cannot restore"));
		page = admin.post("classadmin/DeleteAndRestore.do", "actionID", "restore", "selectedItems", cid);
		assertTrue(page, page.contains("Classes restored"));
		assertTrue(admin.get("classadmin/ListClasses.do?name=" + q).contains(name));
	}

	@Test
	public void restoreOfAChildWithoutItsDeletedParentNamesIt() throws Exception {
		WebApp.Browser admin = admin();
		String name = "Parent class " + System.nanoTime();
		admin.post("classadmin/SaveClass.do", "className", name);
		String parent = cid(admin, name);
		admin.post("classadmin/SaveClass.do", "className", name + " child", "parent", parent);
		String child = cid(admin, name + " child");
		// Repeating selectedItems deletes the parent and the child in one request.
		admin.post("classadmin/DeleteAndRestore.do", "actionID", "delete", "selectedItems", parent, "selectedItems", child);
		String page = admin.get("classadmin/ConfirmClassesToRestore.do?classid=" + child);
		// The confirmation must name the child as a list item and must not show an empty "[]".
		assertTrue(page, page.contains("<li>" + name + " child</li>") && !page.contains("[]"));
	}

	@Test
	public void aSecondClassOfTheSameNameIsRefused() throws Exception {
		WebApp.Browser admin = admin();
		String name = "Twin class " + System.nanoTime();
		admin.post("classadmin/SaveClass.do", "className", name);
		String page = admin.post("classadmin/SaveClass.do", "className", name);
		// The refused save returns the class form again, and the page must contain no "???" text.
		assertTrue(page, page.contains("<h1>Class</h1>") && !page.contains("???"));
	}
}
