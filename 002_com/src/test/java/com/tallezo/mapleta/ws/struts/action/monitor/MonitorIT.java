package com.tallezo.mapleta.ws.struts.action.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.ws.WebAppSettings;

/**
 * The monitors an outside host polls: each answers the success page (OK) or the failure page.
 */
public class MonitorIT {

    private final WebApp.Browser browser = new WebApp.Browser();

    /**
     * @return true for the success page, false for the failure page
     */
    private boolean check(String path) throws Exception {
        String page = browser.get("ws/monitor/" + path);
        assertTrue(path + ": " + page, browser.status == 200 && (page.contains("<h1>OK</h1>") != page.contains("<h1>Failure</h1>")));
        return page.contains("<h1>OK</h1>");
    }

    @Test
    public void runningSystemPassesItsChecks() throws Exception {
        assertTrue(check("Tomcat.do"));
        assertTrue(check("Database.do"));
        assertTrue(check("Maple.do"));
        assertTrue(check("System.do?actionID=maple"));
        // the X server check renders MathML within 3 seconds (the first render also loads the
        // renderer, so it may take longer); whatever it finds, the whole-system check agrees
        check("Xvfb.do");
        boolean xvfb = check("Xvfb.do");
        assertEquals(xvfb, check("System.do?actionID=xvfb"));
        assertEquals(xvfb, check("System.do"));
    }

    @Test
    public void stoppedEngineFailsTheEngineChecks() throws Exception {
        // the engine stops, and the pool cannot start it again
        WebAppSettings settings = new WebAppSettings();
        settings.set("MAPLE_PATH", "/nonexistent/maple");
        Class<?> call = Class.forName("com.tallezo.server.router.MapleCall", true, WebAppSettings.loader());
        call.getMethod("emptyServerPool").invoke(null);
        try {
            assertEquals(false, check("Maple.do"));
            assertEquals(false, check("System.do"));
            assertTrue(check("System.do?actionID=database"));
        } finally {
            settings.restore();
            call.getMethod("emptyServerPool").invoke(null);
            call.getMethod("initializeServerPool").invoke(null);
        }
        assertTrue(check("Maple.do"));
    }
}
