package com.tallezo.mapleta.struts.controller;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.session.struts.action.LoginIT;

public class StandardRequestProcessorIT {

	@Test
	public void anonymousVisitorIsSentToTheLogin() throws Exception {
		String old = LoginIT.property("ALLOW_ANONYMOUS_HOMEPAGE");
		WebApp.setProperty("ALLOW_ANONYMOUS_HOMEPAGE", "false");
		try {
			WebApp.Browser browser = new WebApp.Browser();
			String page = browser.get("Homepage.do");
			assertTrue(page, page.contains(LoginIT.LOGIN_FORM) && !page.contains("logout.do"));
			// a legacy handler path is guarded too
			page = browser.get("modules/configureTest.ManageModules");
			assertTrue(page, page.contains(LoginIT.LOGIN_FORM));
		} finally {
			WebApp.setProperty("ALLOW_ANONYMOUS_HOMEPAGE", old == null ? "" : old);
		}
	}
}
