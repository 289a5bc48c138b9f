/*
 * Drives the module screens of the running web application through WebApp.Browser, as the
 * administrator would, and reads or changes rows straight in the database over JDBC using the
 * db.url, db.user and db.password system properties. Each test logs in, makes a fresh class whose
 * name carries System.nanoTime so names differ between runs, and installs a module built in memory
 * by moduleZip. Most steps are posts to one path with an actionID naming the step, and later steps
 * send a key or option value scraped from the page the step before returned, so the posts must
 * follow in this order.
 */
package configureTest;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;

/**
 * Course modules and the class homepage, as the administrator uses them: a module (a bank and an
 * assignment on it) is installed into a class, whose homepage then lists the assignment; it is
 * exported to a zip and installed into a second class; an index is made and removed.
 */
public class ManageModulesIT {

	/**
	 * Every step of the module workflow posts to this one path; actionID picks the step.
	 */
	static final String MM = "modules/configureTest.ManageModules";

	/**
	 * A question bank in the text format of the bank entry, one key per line ending in @, with one
	 * topic holding one clickable-image question and a single region.
	 */
	public static final String BANK = "qu.1.topic=Lakes@\nqu.1.1.mode=Clickable Image@\nqu.1.1.name=Erie@\n"
			+ "qu.1.1.question=Click lake Erie@\nqu.1.1.imageURL=http://images.example/map.png@\nqu.1.1.width=300@\n"
			+ "qu.1.1.height=200@\nqu.1.1.region.1=0,0,100,100@\nqu.1.1.answer=1@\n";

	/**
	 * Logs the administrator in and makes a class through the class admin screen, which then is the
	 * session's class; returns its cid.
	 */
	public static String newClass(WebApp.Browser browser, String name) throws Exception {
		browser.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		String page = browser.post("classadmin/SaveClass.do", "classId", "-1", "parent", "-1", "className", name,
				"classShortName", name, "courseId", "", "school", "", "description", "", "descriptionUrl", "",
				"descriptionUrlText", "", "detailsHtml", "", "weight", "1");
		assertTrue(page, page.contains("Class: " + name));
		// The cid is read back from the classes table by name, which relies on the name being
		// unique, as the nanoTime suffix added by the callers makes it.
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"))) {
			PreparedStatement st = c.prepareStatement("SELECT cid FROM classes WHERE name = ?");
			st.setString(1, name);
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	private static byte[] moduleZip(String quiz) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// The manifest names a module with one bank of type 1 and one assignment of type 2,
			// each pointing by uri at a zip entry written below.
			put(zip, "manifest.xml", "<module id=\"0\" name=\"Lakes module\" uri=\"foo\"><description>d</description>"
					+ "<resource type=\"1\" id=\"0\" name=\"Bank\" uri=\"qbanks/qb_0\"/>"
					+ "<resource type=\"2\" id=\"0\" name=\"" + quiz + "\" uri=\"assignments/asgn_0\"/></module>");
			put(zip, "qbanks/qb_0", BANK);
			// The assignment refers to its bank by the name Bank, not by id, which the second test
			// depends on.
			put(zip, "assignments/asgn_0", "name=" + quiz + "\n0.weighting=1\n0.select=1\n0.0.testbank.name=Bank\n"
					+ "0.0.topic=0\n0.0.question=0\n");
		}
		return bytes.toByteArray();
	}

	/**
	 * Each entry is opened, written as UTF-8 and closed before the next one is put.
	 */
	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/**
	 * Uploads a module zip into the browser's current class and installs all of it.
	 */
	private static String install(WebApp.Browser browser, byte[] zip) throws Exception {
		// The upload form has to be requested first; its page must offer a file input.
		String page = browser.post(MM, "actionID", "upload module");
		assertTrue(page, page.contains("type=\"file\""));
		page = browser.upload(MM, "file", "module.zip", zip, "actionID", "load module");
		// The load step hands back an upload key in a hidden field; the install step must send
		// that key with the ids qb_0_0 and as_0_0 of the bank and assignment to install.
		Matcher key = Pattern.compile("name=\"uploadKey\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(page, key.find() && page.contains("qb_0_0") && page.contains("as_0_0"));
		return browser.post(MM, "actionID", "install module", "uploadKey", key.group(1), "qb_0_0", "true",
				"as_0_0", "true");
	}

	@Test
	public void moduleIsExportedAndInstalledIntoAnotherClass() throws Exception {
		String quiz = "Quiz " + System.nanoTime();
		WebApp.Browser browser = new WebApp.Browser();
		String cid = newClass(browser, "Modules A " + System.nanoTime());
		String page = install(browser, moduleZip(quiz));
		assertTrue(page, page.contains("Lakes module") && page.contains("mod_0"));
		page = browser.get("modules/ClassHomepage.do?cid=" + cid);
		assertTrue(page, page.contains(quiz));

		// export: choose the module, then the web folder address, then watch CreateModule
		page = browser.post(MM, "actionID", "save module", "mod_0", "0");
		Matcher root = Pattern.compile("<OPTION VALUE=\"([^\"]*)\"").matcher(page);
		assertTrue(page, root.find());
		page = browser.post(MM, "actionID", "save module 2", "mod", "0", "rootURLs", root.group(1));
		// The monitor action is polled every 200 ms, at most 50 times (about 10 seconds), until
		// its page offers the download button.
		for (int i = 0; i < 50 && !page.contains("name=\"download\""); i++) {
			Thread.sleep(200);
			page = browser.post("modules/configureTest.MonitorModuleProcessing", "actionID", "monitor");
		}
		assertTrue(page, page.contains("name=\"download\""));
		byte[] zip = browser.download("modules/configureTest.MonitorModuleProcessing?actionID=download");
		// A zip file starts with the bytes P and K, so this tells a zip apart from an error page.
		assertTrue(browser.status + " " + zip.length, browser.status == 200 && zip.length > 4 && zip[0] == 'P' && zip[1] == 'K');

		String cidB = newClass(browser, "Modules B " + System.nanoTime());
		page = install(browser, zip);
		assertTrue(page, page.contains("Lakes module"));
		page = browser.get("modules/ClassHomepage.do?cid=" + cidB);
		// The second class's homepage must list the same quiz, carried over by the exported zip.
		assertTrue(page, page.contains(quiz) && page.contains("Modules B"));
		// the class switches by cid
		page = browser.get("modules/ClassHomepage.do?cid=" + cid);
		assertTrue(page, page.contains("Modules A"));
	}

	@Test
	public void moduleIndexIsMadeAndRemoved() throws Exception {
		String quiz = "Quiz " + System.nanoTime();
		WebApp.Browser browser = new WebApp.Browser();
		String cid = newClass(browser, "Modules C " + System.nanoTime());
		install(browser, moduleZip(quiz));
		String page = browser.post(MM, "actionID", "add module");
		// The option value is the assignment id, an underscore and the quiz name; Pattern.quote
		// keeps characters in the name from acting as regex syntax.
		Matcher option = Pattern.compile("<OPTION VALUE=\"(\\d+_" + Pattern.quote(quiz) + ")\"").matcher(page);
		assertTrue(page, option.find());
		page = browser.post(MM, "actionID", "add module 2", "selected assignments", option.group(1));
		assertTrue(page, page.contains("asgn_name_0"));
		page = browser.post(MM, "actionID", "add module 3", "name", "Quiz index", "description", "only the quiz",
				"asgn_0", option.group(1), "asgn_id_0", option.group(1).replaceAll("_.*", ""), "asgn_name_0", quiz);
		assertTrue(page, page.contains("Quiz index") && page.contains("mod_1"));
		// The index becomes module mod_1 beside the installed mod_0; removing it must leave the
		// Lakes module in place.
		page = browser.post(MM, "actionID", "remove manifest", "mod_1", "1");
		assertTrue(page, !page.contains("Quiz index") && page.contains("Lakes module"));

		// the module lists the bank by name and without id: once its group bears that name, the
		// details page offers it for removal until it has a child group
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"))) {
			// Exactly one question group belongs to the class, and it is renamed to Bank, the name
			// the module lists.
			PreparedStatement st = c.prepareStatement("UPDATE question_group SET name = 'Bank' WHERE creator = ?");
			st.setInt(1, Integer.parseInt(cid));
			assertTrue(st.executeUpdate() == 1);
			page = browser.post(MM, "actionID", "view module", "mod_0", "0");
			// The offer shows up on the details page as a qb_0_0 input.
			assertTrue(page, page.contains("NAME=\"qb_0_0\""));
			// One child row is added with the renamed group as parent and the same creator, again
			// exactly one row.
			st = c.prepareStatement("INSERT INTO question_group (name, creator, parent)"
					+ " SELECT 'Child', creator, id FROM question_group WHERE creator = ?");
			st.setInt(1, Integer.parseInt(cid));
			assertTrue(st.executeUpdate() == 1);
		}
		page = browser.post(MM, "actionID", "view module", "mod_0", "0");
		assertTrue(page, page.contains("Lakes module") && !page.contains("NAME=\"qb_0_0\""));
	}
}
