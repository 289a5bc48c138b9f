/*
 * Checks that the Blackboard plug-in's signed links open the class linked to a course. Before each
 * test, the web app's Blackboard settings are pointed at one shared plug-in server, the admin logs
 * in, and a class is saved with a fresh course id. Each test takes a link from the plug-in's
 * instructor control panel and follows it through open(). open() submits any forwarding forms, as
 * a browser script would. After each test the settings are restored and the admin logs out, so
 * tests do not leak state into one another.
 */
package blackboard.plugin;

import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tallezo.mapleta.WebApp;
import com.tallezo.mapleta.ws.WebAppSettings;

import stubs.blackboard.PluginServer;

/**
 * The Blackboard plug-in: its signed links open the class linked to the course.
 */
public class InstructorControlPanelIT {

    private final WebAppSettings settings = new WebAppSettings();
    private final WebApp.Browser browser = new WebApp.Browser();
    private PluginServer plugin;
    private String courseId = "BB" + System.nanoTime();
    private String className = "BbClass" + System.nanoTime();

    private static PluginServer shared;

    /**
     * The one plug-in of the test run, never stopped: AbstractLogin.BB_PLUGIN_URI takes BB_SERVER
     * once, when the web app first loads it, so every test must name the same plug-in.
     */
    static synchronized PluginServer plugin() throws Exception {
        // Started lazily and kept for the whole run; synchronized so that concurrent callers get
        // the same server.
        if (shared == null) {
            shared = new PluginServer(0, "bb-secret", WebApp.start());
            shared.start();
        }
        return shared;
    }

    @Before
    public void startPlugin() throws Exception {
        plugin = plugin();
        settings.set("BB_SERVER", "http://localhost:" + plugin.getPort());
        settings.set("BB_TO_EDU_PASSWORD", "bb-secret");
        browser.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
        // Saving the class with courseId ties it to the course that the panel's links name.
        browser.post("classadmin/SaveClass.do", "className", className, "classShortName", "bb", "courseId", courseId,
                "updateInstructor", "true", "uid", "admin");
    }

    @After
    public void stopPlugin() throws Exception {
        // Restores the settings first, then logs out, so the next test starts from the original
        // configuration.
        settings.restore();
        browser.get("logout.do");
    }

    private String link(String text) throws Exception {
        String panel = browser.get("http://localhost:" + plugin.getPort()
                + "/webapps/mapleta/instructor_control_panel.jsp?course_id=" + courseId);
        // The link text goes into the regex unquoted, so callers must pass text without regex
        // metacharacters.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(panel);
        assertTrue(panel, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /**
     * Opens a link and submits the forwarding forms on the way, as a browser's script would.
     */
    private String open(String link) throws Exception {
        String page = browser.get(link);
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(page);
        // Follows a chain of forwarding pages; it stops once a page lacks the auto-submit script
        // or has no post form.
        while (page.contains("document.forms[0].submit()") && form.find()) {
            java.util.List<String> fields = new java.util.ArrayList<String>();
            // Hidden fields are collected as alternating name and value entries, the form
            // browser.post takes.
            Matcher input = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page);
            while (input.find()) {
                fields.add(input.group(1));
                fields.add(input.group(2));
            }
            page = browser.post(form.group(1), fields.toArray(new String[0]));
            // The matcher is rebuilt for the new page, because the old one still scans the
            // previous page.
            form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(page);
        }
        return page;
    }

    @Test
    public void signedLinkOpensTheClassHomepage() throws Exception {
        String page = open(link("Class homepage"));
        assertTrue(browser.url + "\n" + page, browser.status == 200 && page.contains(className));
    }

    @Test
    public void expiredLinkIsSignedAgainAndBadlySignedOneRefused() throws Exception {
        String link = link("Class homepage");
        // A timestamp 300000 ms old, that is five minutes in the past.
        String old = String.valueOf(System.currentTimeMillis() - 300000);
        // Signs the old timestamp the way the link does: MD5 of course id, timestamp and shared
        // password, Base64-encoded, then URL-encoded.
        String md5 = URLEncoder.encode(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5")
                .digest((courseId + old + "bb-secret").getBytes("UTF-8"))), "UTF-8");
        // The regex assumes ts and md5 come last, because md5=.* runs to the end of the link.
        String page = open(link.replaceAll("ts=\\d+&md5=.*", "ts=" + old + "&md5=" + md5));
        assertTrue(browser.url + "\n" + page, browser.status == 200 && page.contains(className));
        // A link with a wrong signature must not reach the class page.
        page = open(link.replaceAll("md5=.*", "md5=forged"));
        assertTrue(browser.url + "\n" + page, !page.contains(className));
    }
}
