/*
 * Inserts an instructor, a class whose courseid is a section number, and a Vista instructor role
 * for that class straight into the database. It then points the section-file store at a temporary
 * folder and sets BB_SERVER. Two students are enrolled in the section, and three line items are
 * built, one for a login outside the section. The class is wrapped in a ClassConf through
 * reflection and passed to submitGradeView, and the test checks the returned message and the
 * stored values. Both process-wide settings are restored in finally.
 */
package com.tallezo.mapleta.bbvista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import blackboard.plugin.datatransfer.GradeList;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import gateway.ClassConf;
import stubs.webct.VistaStore;

/**
 * A grade list exported to the gradebook of a WebCT Vista section (the SDK stand-in's section
 * files): the class's Vista instructor logs in, the column is made, and each student of the
 * section gets the score; a student not in the section is left out.
 */
public class VistaGradebookTest {

	@Test
	public void exportWritesTheScoresOfTheSectionsStudents() throws Exception {
		// A base-36 nanoTime tag keeps logins and the class name unique across runs against the
		// same database.
		String tag = Long.toString(System.nanoTime(), 36);
		// Kept below 1000000000 and stored as the class's courseid; the same number is used as the
		// section for VistaStore.
		long section = System.nanoTime() % 1000000000L;
		long cid;
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user"),
				System.getProperty("db.password"))) {
			long instructor = id(c, "INSERT INTO user_profiles (uid, givenname, sn) VALUES (?, 'Vi', 'Sta') RETURNING id",
					"vista" + tag);
			cid = id(c, "INSERT INTO classes (name, courseid) VALUES (?, ?) RETURNING cid", "Vista " + tag,
					String.valueOf(section));
			id(c, "INSERT INTO user_classes (userid, classid, roleid, externalrole) VALUES (?, ?, 2, 'SINS') RETURNING userid",
					instructor, cid);
		}
		// Both settings are process-wide, so the old values are saved here and put back in
		// finally.
		String old = System.getProperty("stubs.webct.dir"), server = edu15.Properties.BB_SERVER;
		System.setProperty("stubs.webct.dir", Files.createTempDirectory("webct").toString());
		edu15.Properties.BB_SERVER = "localhost:8080";
		try {
			VistaStore.addStudent(section, 7, "ann" + tag, "Ann", "A");
			VistaStore.addStudent(section, 8, "bob" + tag, "Bob", "B");
			GradeList grades = new GradeList();
			grades.addLineItem(item("ann" + tag, "8.0"));
			grades.addLineItem(item("bob" + tag, "5.5"));
			// No zed login is added to the section, so only 2 of the 3 items are expected to
			// export.
			grades.addLineItem(item("zed" + tag, "9.0"));
			// the class as the web app holds it (SystemConf, which registers classes, runs only there)
			Constructor<ClassConf> conf = ClassConf.class.getDeclaredConstructor(ClassDTO.class);
			// setAccessible allows the call even if the constructor is not public.
			conf.setAccessible(true);
			String result = VistaGradebook.submitGradeView(conf.newInstance(ServiceFactory.classesService().findByID(cid)),
					grades);
			assertEquals("Exported 2 grades.", result);
			assertEquals("8.0", VistaStore.getValue(section, "MapleTA - Quiz", "ann" + tag));
			assertEquals("5.5", VistaStore.getValue(section, "MapleTA - Quiz", "bob" + tag));
			// Items titled Quiz are read back from the column "MapleTA - Quiz"; the student
			// outside the section has no value there.
			assertNull(VistaStore.getValue(section, "MapleTA - Quiz", "zed" + tag));
		} finally {
			edu15.Properties.BB_SERVER = server;
			if (old == null)
				System.clearProperty("stubs.webct.dir");
			else
				System.setProperty("stubs.webct.dir", old);
		}
	}

	/**
	 * Every item has the title Quiz and 10 points possible; only the login and the score vary.
	 */
	private static GradeList.LineItem item(String login, String score) {
		GradeList.LineItem item = new GradeList.LineItem();
		item.setLogin(login);
		item.setTitle("Quiz");
		item.setPointsPossible(10);
		item.setScore(score);
		return item;
	}

	/**
	 * Binds the values in order to parameters 1, 2 and so on, and returns the first column of the
	 * first row; the SQL must return a row (here through RETURNING), because the result of next()
	 * is not checked.
	 */
	private static long id(Connection c, String sql, Object... values) throws Exception {
		PreparedStatement st = c.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			st.setObject(i + 1, values[i]);
		ResultSet rs = st.executeQuery();
		rs.next();
		return rs.getLong(1);
	}
}
