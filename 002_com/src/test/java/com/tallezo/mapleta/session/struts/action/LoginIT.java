/*
 * Logs in through the login action with a fresh WebApp.Browser per session and checks the pages
 * that come back. The logout link marks a logged-in user, and the terminateOldSession flag decides
 * whether a second login of the same user ends the first session. The user limit is changed
 * through WebApp.setProperty and read back with property, which the request processor test also
 * uses.
 */
package com.tallezo.mapleta.session.struts.action;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;

public class LoginIT {

	/** The guard's page that posts the visitor on to the login. */
	public static final String LOGIN_FORM = "action=\"/mapleta/login/login.do\"";

	@Test
	public void adminLogsInToTheSystemHomepage() throws Exception {
		WebApp.Browser browser = new WebApp.Browser();
		// one session per user: an admin session of another test is ended
		String page = browser.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		assertTrue(page, browser.status == 200 && page.contains("logout.do"));
	}

	@Test
	public void wrongPasswordStaysOnTheLoginPage() throws Exception {
		WebApp.Browser browser = new WebApp.Browser();
		String page = browser.post("login/login.do", "login", "admin", "password", "wrong");
		assertTrue(page, page.contains("The user name or the password is not right.") && !page.contains("logout.do"));
	}

	@Test
	public void secondLoginEndsTheOldSessionOnlyWhenAsked() throws Exception {
		WebApp.Browser first = new WebApp.Browser();
		first.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		WebApp.Browser second = new WebApp.Browser();
		// Without the flag, the second login is answered with a form asking for it rather than
		// with a session.
		String page = second.post("login/login.do", "login", "admin", "password", "admin");
		assertTrue(page, page.contains("terminateOldSession"));
		page = second.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		assertTrue(page, page.contains("logout.do"));
		// the first browser's session is over: it is no longer the administrator's
		page = first.get("Homepage.do");
		assertTrue(page, !page.contains("(admin)"));
	}

	@Test
	public void userLimitRefusesALogin() throws Exception {
		WebApp.Browser first = new WebApp.Browser();
		first.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		// Keeps the stored limit so the finally block can put it back. A missing row is written
		// back as an empty string, since setProperty is given text.
		String old = property("MAX_USERS");
		WebApp.setProperty("MAX_USERS", "1");
		try {
			// The first browser still holds the administrator's session, so with a limit of 1 this
			// further login is refused.
			String page = new WebApp.Browser().post("login/login.do", "login", "admin", "password", "admin");
			assertTrue(page, page.contains("as many users as it allows"));
		} finally {
			WebApp.setProperty("MAX_USERS", old == null ? "" : old);
		}
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		WebApp.Browser browser = new WebApp.Browser();
		browser.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		String page = browser.get("logout.do");
		assertTrue(page, page.contains("name=\"password\""));
		page = browser.get("Homepage.do");
		assertTrue(page, !page.contains("(admin)"));
	}

	/**
	 * A row of system_properties, or null.
	 */
	public static String property(String key) throws Exception {
		// Reads the database directly over JDBC, using the db.url, db.user and db.password system
		// properties. The connection closes when the block ends.
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"))) {
			PreparedStatement st = c.prepareStatement("SELECT value FROM system_properties WHERE key = ?");
			st.setString(1, key);
			ResultSet rs = st.executeQuery();
			// Only the first matching row is read, and no row gives null.
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
