package com.tallezo.mapleta.gateway;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import server.cgi.CGI;

/**
 * Sends the browser on to another page, in a given window or frame, with parameters. The response
 * is a small page whose form posts the parameters to the location as soon as it loads. A location
 * that is a handler's class name, such as "test.Test", is relative to the page being answered.
 */
public class Redirect {

    private static final Log log = LogFactory.getLog(Redirect.class);

    private String location = "";
    private String target;
    private Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();

    public void setLocation(String location) {
        this.location = (location == null) ? "" : location;
    }

    /**
     * The window or frame the page opens in, such as "_top".
     */
    public void setTarget(String target) {
        this.target = target;
    }

    public void setValue(String name, String value) {
        parameters.put(name, new String[] {value});
    }

    /**
     * Takes all the given parameters; a value may be a String or a String array.
     */
    public void setParameterMap(Map<?, ?> map) {
        parameters.clear();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = e.getValue();
            if (v instanceof String[]) {
                parameters.put(String.valueOf(e.getKey()), (String[]) v);
            } else if (v != null) {
                parameters.put(String.valueOf(e.getKey()), new String[] {v.toString()});
            }
        }
    }

    public void removeParameter(String name) {
        parameters.remove(name);
    }

    /**
     * Writes the forwarding page to the response.
     */
    public void doForward(HttpServletRequest request, HttpServletResponse response) {
        try {
            response.setContentType("text/html; charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.println("<html><head><title></title></head>");
            out.println("<body onload=\"document.forms[0].submit()\">");
            out.print("<form method=\"post\" action=\"" + CGI.quoteEscape(location) + "\"");
            if (target != null) {
                out.print(" target=\"" + CGI.quoteEscape(target) + "\"");
            }
            out.println(">");
            for (Map.Entry<String, String[]> e : parameters.entrySet()) {
                for (String value : e.getValue()) {
                    out.println("<input type=\"hidden\" name=\"" + CGI.quoteEscape(e.getKey()) + "\" value=\""
                                + CGI.quoteEscape(value) + "\">");
                }
            }
            out.println("<noscript><input type=\"submit\" value=\"Continue\"></noscript>");
            out.println("</form></body></html>");
            out.flush();
        } catch (IOException e) {
            log.error("Could not forward to " + location + ": " + e.getMessage());
        }
    }
}
