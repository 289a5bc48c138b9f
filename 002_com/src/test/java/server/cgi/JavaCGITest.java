/*
 * Runs a JavaCGI subclass through service, on a CGI built from dynamic-proxy request and response
 * objects, and inspects the HTML written to a StringWriter. One test fills a temporary template
 * and adds hidden fields, a popup and a button through StdFrame. It expects manage to end the
 * handler before its last line. The other test calls die and expects the message escaped, with no
 * form on the page.
 */
package server.cgi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import skin.StdFrame;

/**
 * A legacy handler runs on the fields of its request, writes its page through a frame, and ends
 * with die.
 */
public class JavaCGITest {

    /**
     * Static, so the nested handler can read the template path that the test creates.
     */
    private static File template;

    /**
     * JUnit makes a new instance for each test, so each test writes into a fresh page.
     */
    private final StringWriter page = new StringWriter();

    /**
     * The request proxy answers only the parameter map, an empty attribute list and the context
     * path /ctx. Every other method returns null, and for a method with a primitive return type
     * that would throw.
     */
    private CGI cgi(Map<String, String[]> params) {
        final Map<String, String[]> p = params;
        final PrintWriter writer = new PrintWriter(page);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getParameterMap": return p;
                    case "getAttributeNames": return Collections.emptyEnumeration();
                    case "getContextPath": return "/ctx";
                    default: return null;
                }
            });
        // The response proxy hands out the shared writer and reports that nothing is committed
        // yet.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getWriter": return writer;
                    case "isCommitted": return Boolean.FALSE;
                    default: return null;
                }
            });
        return new CGI(request, response);
    }

    public static class ListHandler extends JavaCGI {
        /**
         * Static, so the test can read it after service. It stays false only if the handler never
         * reaches its last line.
         */
        static boolean ranAfterManage = false;

        public void run() {
            StdFrame fr = new StdFrame(this);
            if (cgi.getProperty("actionID", "").equals("fail")) {
                // The message contains < and >, which the page must show escaped.
                die("Bad <input>");
            }
            // quoteEscape turns "A & B" into "A &amp; B" before the row fills the ${rows}
            // placeholder of the template.
            cgi.put("rows", "<TR><TD>" + quoteEscape(cgi.getProperty("name")) + "</TD></TR>");
            hide("uploadKey", "k1");
            // hide with a name only writes one hidden input per request value of that field, here
            // both rootURLs.
            hide("rootURLs");
            popup("Say \"hi\"");
            fr.setContent(template);
            fr.setModuleTitle("Modules");
            fr.addButton("ok", "OK", "doAction('save')", "Save it");
            // manage is expected not to return, so the line after it never runs.
            fr.manage();
            ranAfterManage = true;
        }
    }

    @Test
    public void writesThePageAndEnds() throws Exception {
        template = File.createTempFile("list", ".html");
        Files.write(template.toPath(), "<TABLE>${rows}</TABLE>".getBytes(StandardCharsets.UTF_8));
        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put("name", new String[] { "A & B" });
        params.put("rootURLs", new String[] { "http://h/web/", "/web/" });

        new ListHandler().service(cgi(params));
        String html = page.toString();
        assertFalse("manage ends the handler", ListHandler.ranAfterManage);
        assertTrue(html, html.contains("<title>Modules</title>"));
        // The form action is the context path plus modules/ plus the handler's binary class name,
        // with $ marking the nested class.
        assertTrue(html, html.contains("action=\"/ctx/modules/server.cgi.JavaCGITest$ListHandler\""));
        assertTrue(html, html.contains("<input type=\"hidden\" name=\"uploadKey\" value=\"k1\">"));
        assertTrue(html, html.contains("<input type=\"hidden\" name=\"rootURLs\" value=\"http://h/web/\">"));
        assertTrue(html, html.contains("<input type=\"hidden\" name=\"rootURLs\" value=\"/web/\">"));
        assertTrue(html, html.contains("<TABLE><TR><TD>A &amp; B</TD></TR></TABLE>"));
        // The single quotes of onclick are HTML-escaped as &#39;, while the popup text keeps its
        // double quotes backslash-escaped inside alert.
        assertTrue(html, html.contains("onclick=\"doAction(&#39;save&#39;)\""));
        assertTrue(html, html.contains("alert(\"Say \\\"hi\\\"\");"));
        template.delete();
    }

    @Test
    public void dieShowsTheMessage() {
        Map<String, String[]> params = new HashMap<String, String[]>();
        params.put("actionID", new String[] { "fail" });
        new ListHandler().service(cgi(params));
        String html = page.toString();
        assertTrue(html, html.contains("Bad &lt;input&gt;"));
        // The page that die writes must contain no form at all.
        assertEquals(-1, html.indexOf("<form"));
    }
}
