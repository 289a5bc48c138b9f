package server.cgi;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The fields of one request to a legacy handler (a JavaCGI): the request parameters and, for a
 * multipart post, the form fields ForwardRequest stored as request attributes (with "filename"
 * for the uploaded file). Each field's first value is a property; all values of a field are given
 * by getMultipartProperty. Handlers add their own properties, which the page templates show.
 */
public class CGI extends Properties {

    private static final long serialVersionUID = -3538245187542036221L;

    private static final AtomicLong varCounter = new AtomicLong();

    private transient HttpServletRequest request;

    private transient HttpServletResponse response;

    /**
     * Every value of the fields that came with more than one.
     */
    private final Map<String, String[]> values = new HashMap<String, String[]>();

    /**
     * Holds the fields of a request.
     */
    public CGI(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;

        Map<String, String[]> params = request.getParameterMap();
        for (Map.Entry<String, String[]> param : params.entrySet()) {
            String[] v = param.getValue();
            if (v != null && v.length > 0) {
                put(param.getKey(), v[0]);
                if (v.length > 1) {
                    values.put(param.getKey(), v.clone());
                }
            }
        }

        // the fields of a multipart post, which ForwardRequest parsed into request attributes
        String contentType = request.getContentType();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            for (Enumeration<String> e = request.getAttributeNames(); e.hasMoreElements();) {
                String name = e.nextElement();
                Object value = request.getAttribute(name);
                if ((value instanceof String) && !name.startsWith("javax.")
                        && !name.startsWith("org.apache.") && !name.startsWith("TA.")) {
                    put(name, value);
                }
            }
        }
    }

    /**
     * Sets a property; a null value removes it.
     */
    @Override
    public synchronized Object put(Object key, Object value) {
        values.remove(key);
        if (value == null) {
            return super.remove(key);
        }
        return super.put(key, value);
    }

    @Override
    public synchronized Object remove(Object key) {
        values.remove(key);
        return super.remove(key);
    }

    /**
     * @return every value of a field (for example the selected items of a list), the property's
     *         value alone if it has one value, or null if it is not set
     */
    public String[] getMultipartProperty(String name) {
        String[] v = values.get(name);
        if (v != null) {
            return v.clone();
        }
        String value = getProperty(name);
        return (value == null) ? null : new String[] { value };
    }

    /**
     * @return the properties as request parameters: each name with all its values
     */
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        for (Enumeration<?> e = propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            map.put(name, getMultipartProperty(name));
        }
        return map;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    /**
     * Escapes text for a quoted HTML attribute value: &amp; &lt; &gt; and both quote characters
     * become entities. Null gives the empty string.
     */
    public static String quoteEscape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    /**
     * @return a JavaScript variable name not given out before on this server, such as "v_17"
     */
    public static String getUniqueVarName() {
        return "v_" + varCounter.incrementAndGet();
    }
}
