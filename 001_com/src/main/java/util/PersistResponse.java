package util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import server.cgi.CGIWriter;
import server.cgi.JavaCGI;

/**
 * Keeps the response a clickable-image applet sends (the "x,y" point clicked) under the key the
 * question gave it (the field "clickable.image.response"), until the test page takes it, and
 * answers "OK". The key is the question version's own, unique on the server, so the response
 * reaches only the sheet that posed the question.
 */
public class PersistResponse extends JavaCGI {

    /**
     * How long a response is kept when no test page takes it: a day.
     */
    private static final long LIFETIME = 24L * 60 * 60 * 1000;

    /**
     * The longest response kept.
     */
    private static final int MAX_LENGTH = 1000;

    /**
     * Responses by key, each with the time it was stored.
     */
    private static final Map<String, Object[]> RESPONSES = new HashMap<String, Object[]>();

    public void run() {
        String key = cgi.getProperty("clickable.image.response");
        String response = cgi.getProperty("response");
        if (key == null || key.trim().length() == 0 || response == null || response.length() > MAX_LENGTH) {
            answer("ERROR");
        }
        store(key.trim(), response.trim());
        answer("OK");
    }

    /**
     * Answers with one line of plain text and ends the handler.
     */
    private void answer(String line) {
        try {
            CGIWriter out = getWriter();
            // the writer is taken as UTF-8 HTML; the answer is one line of text
            getHttpServletResponse().setContentType("text/plain; charset=UTF-8");
            out.println(line);
        } catch (IOException e) {
            log.error("Cannot answer a stored response", e);
        }
        die();
    }

    /**
     * Keeps a response under its key, in place of one kept before.
     */
    public static void store(String key, String response) {
        long now = System.currentTimeMillis();
        synchronized (RESPONSES) {
            for (Iterator<Object[]> it = RESPONSES.values().iterator(); it.hasNext();) {
                if (now - ((Long) it.next()[1]).longValue() > LIFETIME) {
                    it.remove();
                }
            }
            RESPONSES.put(key, new Object[] { response, Long.valueOf(now) });
        }
    }

    /**
     * @param key the key the response was stored under
     * @param remove true to take the response out of the store
     * @return the response, or null when none is kept under the key
     */
    public static String getResponse(String key, boolean remove) {
        if (key == null) {
            return null;
        }
        synchronized (RESPONSES) {
            Object[] entry = remove ? RESPONSES.remove(key) : RESPONSES.get(key);
            return (entry == null) ? null : (String) entry[0];
        }
    }
}
