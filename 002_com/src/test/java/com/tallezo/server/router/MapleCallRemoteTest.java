/*
 * Drives MapleCall.mapleNetExecute and MapleStatement over a socket to a RemoteEngineServer
 * running in the test JVM. The server is created once for the class with port 0, start returns the
 * port it took, and every statement goes to localhost on that port as user grader, so tests vary
 * only the password and the expression. Results come back as strings, syntax errors as
 * MapleSyntaxException, and engine errors, a rejected login and an unreachable host as
 * IOException.
 */
package com.tallezo.server.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallezo.maplenet.client.HostInfo;
import com.tallezo.maplenet.client.MapleStatement;
import com.tallezo.maplenet.client.UserInfo;

import edu15.Properties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.engine.RemoteEngineServer;

/**
 * The remote-engine (MapleNet) path of MapleCall and the MapleStatement client against the
 * stand-in remote engine server, started in this process on a free port.
 */
public class MapleCallRemoteTest {

    /**
     * Shared by all tests: started before the first and stopped after the last.
     */
    private static RemoteEngineServer server;
    private static int port;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets start pick a free port; the user and password given here are what the tests
        // below log in with successfully.
        server = new RemoteEngineServer(0, "grader", "secret");
        port = server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static MapleStatement statement(String password) {
        return new MapleStatement(new HostInfo("localhost", port), new UserInfo("grader", password));
    }

    @Test
    public void executesASumAndAFraction() throws Exception {
        // The same call returns plain result text with or without a trailing semicolon.
        assertEquals("3", new MapleCall().mapleNetExecute("1+2", statement("secret")));
        assertEquals("5/6", new MapleCall().mapleNetExecute("1/2+1/3;", statement("secret")));
    }

    @Test(expected = MapleSyntaxException.class)
    public void syntaxErrorRaisesMapleSyntaxException() throws Exception {
        new MapleCall().mapleNetExecute("1+;", statement("secret"));
    }

    @Test(expected = IOException.class)
    public void engineErrorRaisesIOException() throws Exception {
        new MapleCall().mapleNetExecute("1/0;", statement("secret"));
    }

    @Test(expected = IOException.class)
    public void wrongPasswordRaisesIOException() throws Exception {
        new MapleCall().mapleNetExecute("1+1;", statement("wrong"));
    }

    @Test
    public void verifiesTheConnectionOnlyWhenSwitchedOn() {
        // USE_MAPLENET_SERVER is a static global, so its value is saved and put back in finally
        // for the other tests.
        boolean use = Properties.USE_MAPLENET_SERVER;
        try {
            Properties.USE_MAPLENET_SERVER = false;
            // With the switch off the check returns false even though the server is up and the
            // login is right.
            assertFalse(new MapleCall().verifyMapleNetConnection(statement("secret")));
            Properties.USE_MAPLENET_SERVER = true;
            assertTrue(new MapleCall().verifyMapleNetConnection(statement("secret")));
            // With it on, a wrong password makes the check return false rather than throw.
            assertFalse(new MapleCall().verifyMapleNetConnection(statement("wrong")));
        } finally {
            Properties.USE_MAPLENET_SERVER = use;
        }
    }

    @Test
    public void plotComesBackAsGifBytes() throws Exception {
        MapleStatement st = statement("secret");
        // Asks for images as GIF byte arrays, so a plot's entry in the response is a byte[] while
        // a plain expression's entry is a String.
        st.setImageFormat(MapleStatement.IMAGEFORMAT_GIFBYTES);
        // Two statements give two entries in order: the plot from the first, the value of 7/7 from
        // the second.
        Object[] response = st.doMaple(new String[] {
                "interface(plotoptions=\"width=90,height=60\"):plot(1/x, x=1..3);", "7/7;"});
        byte[] gif = (byte[]) response[0];
        // The first four bytes of a GIF spell GIF8, and the width must match the 90 requested in
        // plotoptions.
        assertEquals("GIF8", new String(gif, 0, 4, "US-ASCII"));
        assertEquals(90, ImageIO.read(new ByteArrayInputStream(gif)).getWidth());
        assertEquals("1", response[1]);

        File file = folder.newFile("plot.gif");
        // Copying the bytes to a file must keep their exact length; converting to PNG must keep
        // the requested height of 60.
        ImageProcessor.bytesToFile(gif, file);
        assertEquals(gif.length, file.length());
        File png = folder.newFile("plot.png");
        new ImageProcessor().imageToFile(ImageIO.read(file), png, "png");
        assertEquals(60, ImageIO.read(png).getHeight());
    }

    @Test
    public void closesAWorksheet() throws Exception {
        MapleStatement st = statement("secret");
        st.closeWorksheet("sheet.mw", "key-1");
        assertEquals("worksheet key-1 closed", st.getResponse());
        // Which branch runs depends on the global switch as it stands when this test runs; the
        // statement-level close above is checked either way.
        if (!Properties.USE_MAPLENET_SERVER) {
            // without the remote engine there is nothing to close
            assertNull(new MapleCall().closeWorksheet("sheet.mw", "key-1"));
        }
    }

    @Test
    public void unreachableServerRaisesIOException() throws Exception {
        // A second server started and stopped at once leaves a port that was just free and now has
        // no listener, so connecting there fails.
        RemoteEngineServer other = new RemoteEngineServer(0, null, null);
        int freePort = other.start();
        other.stop();
        try {
            new MapleCall().mapleNetExecute("1;", new MapleStatement(new HostInfo("localhost", freePort),
                    new UserInfo("u", "p")));
            fail("no IOException");
        } catch (IOException e) {
            // The IOException message must name the host it could not reach.
            assertTrue(e.getMessage(), e.getMessage().indexOf("localhost") >= 0);
        }
    }
}
