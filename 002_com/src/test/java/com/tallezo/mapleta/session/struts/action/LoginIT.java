package com.tallezo.mapleta.session.struts.action;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;

public class LoginIT {

	@Test
	public void adminLogsInToTheSystemHomepage() throws Exception {
		WebApp.Browser browser = new WebApp.Browser();
		String page = browser.post("login/login.do", "login", "admin", "password", "admin");
		assertTrue(page, browser.status == 200 && page.contains("logout.do"));
	}
}
