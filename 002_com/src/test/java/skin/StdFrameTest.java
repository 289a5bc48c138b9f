/*
 * Tests StdFrame.fill on a template with ${name} placeholders and <!--if name--> blocks, using a
 * CGI whose request proxy supplies only a parameter map. It also checks how CGI stores a field
 * with several values and how put replaces or removes one.
 */
package skin;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import server.cgi.CGI;

/**
 * Filling a page template from the CGI properties.
 */
public class StdFrameTest {

    private static CGI cgi(Map<String, String[]> params) {
        final Map<String, String[]> p = params;
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
            StdFrameTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
            (proxy, method, args) -> {
                if (method.getName().equals("getParameterMap")) {
                    return p;
                }
                if (method.getName().equals("getAttributeNames")) {
                    return Collections.emptyEnumeration();
                }
                return null;
            });
        return new CGI(request, null);
    }

    @Test
    public void fillsPlaceholdersAndConditions() {
        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put("deployed modules list", new String[] { "<TR><TD>m</TD></TR>" });
        params.put("isShared", new String[] { "true" });
        params.put("selected", new String[] { "a", "b" });
        CGI cgi = cgi(params);
        // This value is set with put, not taken from the request, so fill has to see both sources.
        cgi.put("installed resources", "false");

        // isShared is true, so its block stays. installed resources is "false", so its block is
        // dropped and the negated block is kept. ${missing} has no value and becomes empty, which
        // gives [].
        String page = StdFrame.fill("<TABLE>${deployed modules list}</TABLE>"
            + "<!--if isShared-->shared<!--end if-->"
            + "<!--if installed resources-->installed<!--end if-->"
            + "<!--if !installed resources-->none installed<!--end if-->"
            + "[${missing}]", cgi);
        assertEquals("<TABLE><TR><TD>m</TD></TR></TABLE>shared" + "none installed[]", page);
        assertEquals(2, cgi.getMultipartProperty("selected").length);
        // getProperty returns the first of the two values.
        assertEquals("a", cgi.getProperty("selected"));

        // put replaces both values with a single one, and put with null removes the field so that
        // getMultipartProperty returns null.
        cgi.put("selected", "c");
        assertEquals(1, cgi.getMultipartProperty("selected").length);
        cgi.put("selected", null);
        assertEquals(null, cgi.getMultipartProperty("selected"));
    }
}
