/*
 * Checks that ConfigReader parses tab-separated key and value lines escaped by
 * ConfigReader.escape. Lines before any bracketed header go into a Properties with no group, and
 * later lines go into named groups that keep their order. It also checks that OrderedProperties
 * keeps insertion order through updates and removals.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * ConfigReader reads back what escape() wrote, by group, in order.
 */
public class ConfigReaderTest {

    /**
     * getBytes uses the platform charset, and every sample here is plain ASCII.
     */
    private static ConfigReader read(String text) throws Exception {
        return new ConfigReader(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    public void readsWhatEscapeWrote() throws Exception {
        // The value holds a newline, a tab, a backslash and a CRLF. Unescaped, each of these would
        // end a line or split the key from the value.
        String value = "line 1\nline 2\twith tab \\ and backslash\r\n";
        String text = ConfigReader.escape("asgn.name") + "\t" + ConfigReader.escape(value) + "\n"
            + ConfigReader.escape("key\twith tab") + "\t" + ConfigReader.escape("") + "\n";
        ConfigReader cr = read(text);
        Properties p = cr.getNoGroup();
        assertEquals(value, p.getProperty("asgn.name"));
        assertEquals("", p.getProperty("key\twith tab"));
        // With no [tests] header, getGroup returns null rather than an empty group.
        assertNull(cr.getGroup("tests"));
    }

    @Test
    public void keepsGroupsApartAndInOrder() throws Exception {
        // The line before the first header and the blank line belong to no group. b is written
        // before a, so insertion order can be told apart from sorted order.
        ConfigReader cr = read("top\t1\n\n[tests]\nb\tbank b\na\tbank a\n[assignment.0]\nasgn_id\t7\n");
        assertEquals("1", cr.getNoGroup().getProperty("top"));
        OrderedProperties tests = cr.getGroup("tests");
        assertEquals(Collections.list(tests.keys()), listOf("b", "a"));
        assertEquals("bank a", tests.get("a"));
        assertEquals("7", cr.getGroup("assignment.0").getProperty("asgn_id"));
        assertNull(cr.getGroup("assignment.1"));
    }

    @Test
    public void orderedPropertiesKeepOrderAfterRemoval() {
        OrderedProperties p = new OrderedProperties(1);
        p.put("z", "1");
        p.put("a", "2");
        p.put("m", "3");
        // Putting z again changes its value to 4 but keeps it in first place. Removing a leaves
        // the order z, then m.
        p.put("z", "4");
        p.remove("a");
        assertEquals(listOf("z", "m"), new ArrayList<Object>(p.keySet()));
        assertEquals("4", p.getProperty("z"));
        // entrySet iterates in the same order as keySet.
        assertTrue(p.entrySet().iterator().next().getKey().equals("z"));
    }

    private static List<Object> listOf(Object... items) {
        List<Object> l = new ArrayList<Object>();
        Collections.addAll(l, items);
        return l;
    }
}
