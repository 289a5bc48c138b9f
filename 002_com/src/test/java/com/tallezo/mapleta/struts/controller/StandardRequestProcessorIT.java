/*
 * Checks the request processor's guard under the ALLOW_ANONYMOUS_HOMEPAGE setting. Each test sets
 * it, and the after method puts back the value read before the test, or an empty string when no
 * row existed.
 */
package com.tallezo.mapleta.struts.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.session.struts.action.LoginIT;

public class StandardRequestProcessorIT {

	/**
	 * The setting's stored value before the test, or null.
	 */
	private String old;

	@Before
	public void keepSetting() throws Exception {
		old = LoginIT.property("ALLOW_ANONYMOUS_HOMEPAGE");
	}

	@After
	public void restoreSetting() throws Exception {
		WebApp.setProperty("ALLOW_ANONYMOUS_HOMEPAGE", old == null ? "" : old);
	}

	@Test
	public void anonymousVisitorIsSentToTheLogin() throws Exception {
		WebApp.setProperty("ALLOW_ANONYMOUS_HOMEPAGE", "false");
		WebApp.Browser browser = new WebApp.Browser();
		String page = browser.get("Homepage.do");
		// The guard page carries the login form's action and no logout link.
		assertTrue(page, page.contains(LoginIT.LOGIN_FORM) && !page.contains("logout.do"));
		// a legacy handler path is guarded too
		page = browser.get("modules/configureTest.ManageModules");
		assertTrue(page, page.contains(LoginIT.LOGIN_FORM));
	}

	@Test
	public void anonymousVisitorKeepsOneUserForTheSession() throws Exception {
		WebApp.setProperty("ALLOW_ANONYMOUS_HOMEPAGE", "true");
		WebApp.Browser browser = new WebApp.Browser();
		String user = null;
		// the session check of the second request logged a new anonymous user out
		for (int i = 0; i < 2; i++) {
			String page = browser.get("Homepage.do");
			// The first request makes an anonymous user, and the second must show the same name in
			// parentheses rather than the login form.
			Matcher m = Pattern.compile("Anonymous User \\([^)]*\\)").matcher(page);
			assertTrue(page, !page.contains(LoginIT.LOGIN_FORM) && m.find());
			if (user != null)
				assertEquals(user, m.group());
			user = m.group();
		}
	}
}
