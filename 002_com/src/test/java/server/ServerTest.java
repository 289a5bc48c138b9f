/*
 * Exercises Server's static store. persist takes an object and a lifetime in milliseconds and
 * returns a key, and restore returns the same instance or null. Passing true to restore also
 * removes the entry.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The in-memory store of Server: keys, restore with and without removal, expiry.
 */
public class ServerTest {

    @Test
    public void keysAreUniqueAndPlain() {
        String a = Server.getPersistKey();
        String b = Server.getPersistKey();
        assertNotEquals(a, b);
        // Each key is exactly 32 lowercase hex digits.
        assertTrue(a.matches("[0-9a-f]{32}"));
    }

    @Test
    public void restoresWhatWasPersisted() {
        Object value = new Object();
        String key = Server.persist(value, 60000);
        assertSame(value, Server.restore(key, false));
        // A restore with false leaves the object in place. The restore with true returns it and
        // removes it, so the next lookup finds nothing.
        assertSame(value, Server.restore(key, true));
        assertNull("removed by the second restore", Server.restore(key, false));
    }

    @Test
    public void unknownKeysGiveNull() {
        assertNull(Server.restore(null, false));
        assertNull(Server.restore("no such key", true));
    }

    @Test
    public void expiredObjectsAreGone() throws Exception {
        String shortLived = Server.persist("short", 50);
        String longLived = Server.persist("long", 60000);
        // With a lifetime of 0 the object outlives the 150 ms wait, while the 50 ms object has
        // expired by then.
        String forever = Server.persist("forever", 0);
        Thread.sleep(150);
        assertNull(Server.restore(shortLived, false));
        assertEquals("long", Server.restore(longLived, false));
        assertEquals("forever", Server.restore(forever, true));
    }
}
