/*
 * Runs each test against the gateway that GatewayFixture starts once per run. Classes are stored
 * either through the classes service, after which SystemConf.start loads them, or through
 * SystemConf.persistClass. The tests then check the loaded ClassConf set and the folders under
 * SystemConf.RECORDS. Names get a nanoTime suffix, so tests share one database without clashing.
 * The failure tests change shared state, the records folder or MAPLE_PATH, and restore it in
 * finally; the engine test then starts again so that later tests find the system running.
 */
package com.tallezo.mapleta.gateway.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallezo.mapleta.gateway.GatewayFixture;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.server.router.MapleCall;

import edu15.Properties;

import gateway.ClassConf;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's start against the database and the stand-in engine: it loads every class and makes
 * its folders, a class added later joins the loaded ones, and a missing records folder or engine
 * stops it with an IOException.
 */
public class SystemConfTest {

    /**
     * This runs before any SystemConf call in this class; the fixture returns at once if an
     * earlier test class started it.
     */
    @BeforeClass
    public static void startGateway() throws Exception {
        GatewayFixture.start();
    }

    /**
     * Stores the class only in the database, so it is not loaded until the next SystemConf.start.
     * dirName and parent may be null.
     */
    private static ClassDTO storedClass(String name, String dirName, ClassDTO parent) throws Exception {
        ClassDTO c = new ClassDTO();
        c.setName(name);
        c.setDirName(dirName);
        c.setVisible(true);
        c.setCreationDate(new Date());
        c.setParent(parent);
        ServiceFactory.classesService().persistClassDTO(c);
        return c;
    }

    private static String unique(String name) {
        // For example "Algebra" becomes "Algebra-123456789".
        return name + "-" + System.nanoTime();
    }

    @Test
    public void startLoadsTheClassesAndCreatesTheirFolders() throws Exception {
        String parentName = unique("Algebra");
        String childName = unique("Algebra section");
        ClassDTO parent = storedClass(parentName, parentName, null);
        // The parent is persisted first so the child can refer to it.
        ClassDTO child = storedClass(childName, childName, parent);

        // Start runs again so it picks up the two classes just stored.
        SystemConf.start();

        ClassConf pc = SystemConf.getClassConf(parent.getName());
        ClassConf cc = SystemConf.getClassConf(child.getName());
        assertNotNull(pc);
        assertNotNull(cc);
        // The child's parent must be the very ClassConf loaded for the parent, not another copy.
        assertSame(pc, cc.getParent());
        // Here the folder is named after the class, because dirName was set to the name.
        File home = new File(SystemConf.RECORDS, child.getName());
        assertEquals(home, cc.getHomeDir());
        assertTrue(new File(home, ClassConf.LOCAL_TESTS_DIRNAME).isDirectory());
        assertTrue(new File(home, ClassConf.PUBLIC_HTML_DIRNAME).isDirectory());
        assertTrue(new File(home, ClassConf.DEPLOYMENT_DESCRIPTORS_DIR).isDirectory());
    }

    @Test
    public void startGivesAClassStoredWithoutAFolderNameItsFolder() throws Exception {
        // A null dirname leaves the folder name for SystemConf.start to choose.
        ClassDTO c = storedClass(unique("Logic"), null, null);

        SystemConf.start();

        File home = SystemConf.getClassConf(c.getName()).getHomeDir();
        assertEquals(SystemConf.RECORDS, home.getParentFile());
        // Only the prefix is checked; the rest of the folder name is whatever start chose.
        assertTrue(home.getName().startsWith("Logic"));
        assertTrue(new File(home, ClassConf.LOCAL_TESTS_DIRNAME).isDirectory());
    }

    @Test
    public void persistedClassIsStoredAndLoaded() throws Exception {
        ClassDTO c = new ClassDTO();
        c.setName(unique("Calculus"));
        c.setVisible(true);
        c.setCreationDate(new Date());

        SystemConf.persistClass(c, false);

        // A positive cid shows that a database row was made.
        assertTrue(c.getCid() > 0);
        ClassConf cc = SystemConf.getClassConf(c.getName());
        assertNotNull(cc);
        assertTrue(SystemConf.getClassConfs().contains(cc));
        assertTrue(cc.getTestsDir().isDirectory());
        // The dirname stored in the database must equal the name of the folder that was made.
        assertEquals(cc.getHomeDir().getName(), ServiceFactory.classesService().findByID(c.getCid()).getDirName());
    }

    @Test
    public void deletedClassLeavesTheLoadedOnes() throws Exception {
        ClassDTO c = new ClassDTO();
        c.setName(unique("Statistics"));
        c.setVisible(true);
        SystemConf.persistClass(c, false);
        ClassConf cc = SystemConf.getClassConf(c.getName());

        c.setDeleted(true);
        // Saving again with the deleted flag must drop the class from the loaded set while keeping
        // its row marked as deleted.
        SystemConf.persistClass(c, false);

        assertFalse(SystemConf.getClassConfs().contains(cc));
        assertTrue(ServiceFactory.classesService().findByID(c.getCid()).isDeleted());
    }

    @Test
    public void failedSaveOfANewClassUndoesItsFolders() throws Exception {
        ClassDTO c = new ClassDTO();
        c.setName(unique("Topology"));
        c.setVisible(true);
        // new char[300] holds 300 '\0' characters, and replace turns them into 300 's' characters.
        c.setSchool(new String(new char[300]).replace('\0', 's'));  // longer than the column
        // The size is taken before the attempt, so the failed save can be shown to leave the
        // loaded set unchanged.
        int loaded = SystemConf.getClassConfs().size();
        try {
            SystemConf.persistClass(c, false);
            fail("a class with a school name too long for the database was saved");
        } catch (ClassConf.AssignmentSaveException e) {
            assertEquals(loaded, SystemConf.getClassConfs().size());
            assertFalse(new File(SystemConf.RECORDS, c.getDirName()).exists());
        }
    }

    @Test
    public void startFailsWithoutTheRecordsFolder() throws Exception {
        File moved = new File(SystemConf.HOME, "records.moved");
        // The folder is renamed rather than deleted so the finally block can restore it. renameTo
        // reports failure by returning false, hence the assertTrue.
        assertTrue(SystemConf.RECORDS.renameTo(moved));
        try {
            SystemConf.start();
            fail("started without a records folder");
        } catch (IOException e) {
            assertEquals("No records directory", e.getMessage());
        } finally {
            assertTrue(moved.renameTo(SystemConf.RECORDS));
        }
    }

    @Test
    public void startFailsWithoutAnEngine() throws Exception {
        String maplePath = Properties.MAPLE_PATH;
        // The pool is emptied first, so start cannot carry on with servers started earlier.
        MapleCall.emptyServerPool();
        Properties.MAPLE_PATH = "/nonexistent/maple";
        try {
            SystemConf.start();
            fail("started without an engine");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Maple Servers could not be started"));
        } finally {
            Properties.MAPLE_PATH = maplePath;
        }
        // Starting with the restored path leaves a started system for the tests that follow.
        SystemConf.start();
    }
}
