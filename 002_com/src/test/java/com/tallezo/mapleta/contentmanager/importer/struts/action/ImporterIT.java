/*
 * Drives the importer end to end through the web application and checks its effect in the
 * database. The administrator's browser logs in and saves a class. The class's dirname is then
 * read back, and a .qu bank plus a Class.sys naming it are written into that class's folder.
 * convert starts a conversion and polls until the page reports its end. The converted question is
 * found through the converter table, and a second run with fixRun must keep that same single
 * question row.
 */
package com.tallezo.mapleta.contentmanager.importer.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.tallezo.mapleta.WebApp;

import configureTest.ManageModulesIT;

/**
 * The administrator converts the class files (each class folder's Class.sys naming its .qu banks)
 * into the database.
 */
public class ImporterIT {

	@Test
	public void conversionStoresTheBanksTheClassFilesName() throws Exception {
		// The nanoTime suffix gives each run its own class name, so the lookup by name below
		// matches this run's class.
		String name = "Importer " + System.nanoTime();
		WebApp.Browser admin = new WebApp.Browser();
		// The login comes first, so the class save and the later Importer requests all run as the
		// administrator.
		admin.post("login/login.do", "login", "admin", "password", "admin", "terminateOldSession", "true");
		admin.post("classadmin/SaveClass.do", "className", name, "classShortName", "imp");

		File records = new File(WebApp.home(), "records");
		List<File> written = new ArrayList<File>();
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"))) {
			PreparedStatement find = c.prepareStatement("SELECT dirname FROM classes WHERE name = ?");
			find.setString(1, name);
			ResultSet rs = find.executeQuery();
			rs.next();
			String dir = rs.getString(1);
			// a system still to convert has a Class.sys in every class folder, also in the folders
			// the app named itself for classes stored without a dirname
			for (File folder : records.listFiles()) {
				File sys = new File(folder, "Class.sys");
				// Folders are skipped when they are not directories, when they are this class's
				// own folder (which gets a real Class.sys below), or when they already have a
				// Class.sys. This way the finally block deletes only files the test itself made.
				if (folder.isDirectory() && !folder.getName().equals(dir) && !sys.exists()) {
					Files.write(sys.toPath(), new byte[0]);
					written.add(sys);
				}
			}
			Files.write(new File(records, dir + "/bank.qu").toPath(), ManageModulesIT.BANK.getBytes("UTF-8"));
			// The Class.sys holds a [tests] section with one line: a title, a tab, then the bank
			// path relative to the records folder.
			Files.write(new File(records, dir + "/Class.sys").toPath(),
					("[tests]\nLakes\t" + dir + "/bank.qu\n").getBytes(Charset.defaultCharset()));

			convert(admin);
			PreparedStatement st = c.prepareStatement("SELECT q.id FROM converter v, question q"
					+ " WHERE v.location = ? AND q.id = v.questionid");
			// The bank is looked up by dirname plus "_bank.qu". For a dirname "imp7" the location
			// is "imp7_bank.qu".
			st.setString(1, dir + "_bank.qu");
			rs = st.executeQuery();
			assertTrue(rs.next());
			long question = rs.getLong(1);

			// a fix run finds the bank converted and keeps its question
			convert(admin, "fixRun", "true");
			rs = st.executeQuery();
			assertTrue(rs.next());
			assertEquals(question, rs.getLong(1));
			assertFalse(rs.next());
		} finally {
			for (File f : written)
				f.delete();
		}
	}

	private static void convert(WebApp.Browser admin, String... fields) throws Exception {
		// copyOf pads the fields with two nulls, which are then set to actionID=start.
		// convert(admin) posts only actionID=start; convert(admin, "fixRun", "true") posts
		// fixRun=true first.
		String[] start = Arrays.copyOf(fields, fields.length + 2);
		start[fields.length] = "actionID";
		start[fields.length + 1] = "start";
		String page = admin.post("contentmanager/Importer.do", start);
		// The page is polled at most 60 times, 500 ms apart, so a conversion gets about 30 seconds
		// to print "Conversion ended".
		for (int i = 0; i < 60 && !page.contains("Conversion ended"); i++) {
			Thread.sleep(500);
			page = admin.get("contentmanager/Importer.do");
		}
		// If polling ran out or the run failed, the page is the assertion message.
		assertTrue(page, page.contains("Failed: false") && page.contains("<font color='green'>Database Conversion. Done."));
	}
}
