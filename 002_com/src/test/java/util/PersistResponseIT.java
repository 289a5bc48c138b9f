/*
 * Checks two things behind the clickable-image applet: the assignment page's codebase points at
 * the app's modules/ path, from which the applet's classes and message file download as raw bytes,
 * and util.PersistResponse answers ERROR to a click without the clickable.image.response key and
 * OK to one with it. One fresh Classroom, built after the app starts, serves both tests.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tallezo.mapleta.WebApp;

import test.Classroom;

/**
 * The clickable-image applet's side of the server: its classes where the question's codebase
 * points, and the store of its clicks.
 */
public class PersistResponseIT {

	static Classroom room;

	@BeforeClass
	public static void setUp() throws Exception {
		WebApp.start();
		room = new Classroom();
	}

	@Test
	public void theAppletIsServedFromTheQuestionsCodebase() throws Exception {
		WebApp.Browser b = room.enter(room.student);
		String page = b.get("modules/test.Test?testId=" + room.unproctored);
		assertTrue(page, page.contains("codebase=\"" + WebApp.start() + "modules/\""));
		for (String c : new String[] { "clickableImage/ClickableImageApplet.class", "MessageUtilities.class",
				"util/URLEncoder.class", "util/WarningDialog.class", "AppletMessages.properties" }) {
			// A new browser with no login fetches each file, as the plugin would; a body holding
			// <html means a page came back instead of the file.
			WebApp.Browser plugin = new WebApp.Browser();
			byte[] bytes = plugin.download("modules/applets/" + c);
			assertTrue(c + " " + plugin.status, plugin.status == 200 && bytes.length > 0
					&& !new String(bytes, "ISO-8859-1").contains("<html"));
		}
	}

	@Test
	public void aClickWithoutKeyIsRefused() throws Exception {
		WebApp.Browser b = room.enter(room.student);
		assertEquals("ERROR", b.get("modules/util.PersistResponse?response=1,2&id=1").trim());
		assertEquals("OK", b.get("modules/util.PersistResponse?clickable.image.response=k1&response=1,2&id=1").trim());
	}
}
