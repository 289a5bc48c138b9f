/*
 * Runs MapleCall against the engine launcher at stubs/bin/maple, whose absolute path is written
 * into the global Properties.MAPLE_PATH before any test, along with an image cache directory in a
 * temporary folder. The server pool is static and shared by all tests; an execute after
 * emptyServerPool gets an answer again, so tests that empty the pool or point MAPLE_PATH elsewhere
 * must leave it able to start, and emptyPool clears it after the last test.
 */
package com.tallezo.server.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu15.Properties;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The router pool (MapleCall, MapleServerPool, PoolMonitor, MapleServer) against the stand-in
 * engine stubs/bin/maple, which MAPLE_PATH is pointed at.
 */
public class MapleCallTest {

    @ClassRule
    public static TemporaryFolder imageCache = new TemporaryFolder();

    private static String maplePath;

    @BeforeClass
    public static void pointAtStandIn() {
        // The launcher is looked for in the working directory first, then in its parent, so it is
        // found from either the module directory or the one above.
        File dir = new File(System.getProperty("user.dir"));
        File launcher = new File(dir, "stubs/bin/maple");
        if (!launcher.isFile()) {
            launcher = new File(dir.getParentFile(), "stubs/bin/maple");
        }
        maplePath = launcher.getAbsolutePath();
        Properties.MAPLE_PATH = maplePath;
        // Plot files go into the class-level temporary folder, which JUnit deletes after the
        // class.
        Properties.IMAGE_CACHE_DIR = imageCache.getRoot().getAbsolutePath();
    }

    @AfterClass
    public static void emptyPool() {
        MapleCall.emptyServerPool();
    }

    @Test
    public void verifiesTheEngine() {
        assertTrue(new MapleCall().verifyMapleConnection());
    }

    @Test
    public void executesASum() throws Exception {
        assertEquals("3", new MapleCall().execute("1+2;"));
    }

    @Test
    public void executesAFraction() throws Exception {
        assertEquals("5/6", new MapleCall().execute("1/2+1/3;"));
    }

    @Test(expected = MapleSyntaxException.class)
    public void syntaxErrorRaisesMapleSyntaxException() throws Exception {
        new MapleCall().execute("1+;");
    }

    /**
     * fail throws AssertionError, which this catch does not take, so a result instead of an
     * IOException still fails the test.
     */
    @Test
    public void engineErrorRaisesIOException() throws Exception {
        try {
            new MapleCall().execute("1/0;");
            fail("no IOException");
        } catch (IOException e) {
            // the next request still gets an answer
            assertEquals("4", new MapleCall().execute("2*2;"));
        }
    }

    @Test
    public void plotWritesItsFile() throws Exception {
        // Returns the path of the written image; the options width=100 and height=80 must become
        // its pixel size.
        String path = new MapleCall().plot("plot(x^2-1, x=-2..2)", "gif", "width=100,height=80");
        File file = new File(path);
        assertTrue(file.getPath(), file.isFile());
        BufferedImage image = ImageIO.read(file);
        assertEquals(100, image.getWidth());
        assertEquals(80, image.getHeight());
        // the second call finds the cached file
        assertEquals(path, new MapleCall().plot("plot(x^2-1, x=-2..2)", "gif", "width=100,height=80"));
    }

    @Test
    public void poolEmptiesAndStartsAgain() throws Exception {
        assertEquals("2", new MapleCall().execute("1+1;"));
        MapleCall.emptyServerPool();
        // Emptying twice in a row must not throw; the next execute starts the pool again and gets
        // 6.
        MapleCall.emptyServerPool();
        assertEquals("6", new MapleCall().execute("2*3;"));
    }

    @Test
    public void poolEmptiesWhenItNeverStarted() throws Exception {
        MapleCall.emptyServerPool();
        // With a launcher that does not exist initializeServerPool must throw IOException, and
        // emptyServerPool must then clear whatever it left.
        Properties.MAPLE_PATH = "/nonexistent/maple";
        try {
            MapleCall.initializeServerPool();
            fail("the pool started without an engine");
        } catch (IOException e) {
            // what SystemConf does after a failed start
            MapleCall.emptyServerPool();
        } finally {
            // The launcher path is restored in finally so the final execute, and any later test,
            // can start the pool again.
            Properties.MAPLE_PATH = maplePath;
        }
        assertEquals("3", new MapleCall().execute("1+2;"));
    }
}
