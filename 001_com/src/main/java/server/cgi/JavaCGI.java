package server.cgi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the legacy handlers. A handler gets the fields of its request in a CGI, does its work
 * in run(), and answers with a page (written by a skin frame, which ends the handler), an error
 * (die), or a forward to another path. service() is the entry point: it runs init() and run() and
 * ends quietly when the handler ends with die.
 */
public abstract class JavaCGI {

    protected static final Log log = LogFactory.getLog(JavaCGI.class);

    /**
     * The fields of the request.
     */
    protected CGI cgi;

    private CGIWriter out;

    /**
     * Names of the fields the next page carries on in hidden form fields.
     */
    private Set<String> hidden = new LinkedHashSet<String>();

    /**
     * Messages the next page shows in alert boxes.
     */
    private List<String> popups = new ArrayList<String>();

    /**
     * Thrown by die to end a handler; service() catches it.
     */
    public static class Die extends Error {
        private static final long serialVersionUID = 4049276437806286421L;

        public Die() {
            super("handler ended");
        }
    }

    /**
     * Runs this handler on a request: init(), then run(). A handler that ends with die returns
     * normally from here.
     */
    public final void service(CGI cgi) {
        this.cgi = cgi;
        try {
            init();
            run();
        } catch (Die d) {
            // the handler has answered
        } finally {
            if (out != null) {
                out.flush();
            }
        }
    }

    /**
     * Prepares the handler before run(); subclasses that override it call super.init().
     */
    public void init() {
    }

    /**
     * Does the handler's work.
     */
    public abstract void run();

    /**
     * Hands this request to another handler, which gets the same fields, hidden fields and
     * messages, and runs its init() and run().
     */
    protected void run(Class<? extends JavaCGI> handlerClass) {
        JavaCGI handler;
        try {
            handler = handlerClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            log.error("Cannot create handler " + handlerClass.getName(), e);
            die(e.toString());
            return;
        }
        handler.cgi = cgi;
        handler.out = out;
        handler.hidden = hidden;
        handler.popups = popups;
        handler.init();
        handler.run();
    }

    /**
     * @return the fields of the request
     */
    public CGI getCGI() {
        return cgi;
    }

    public HttpServletRequest getHttpServletRequest() {
        return cgi.getRequest();
    }

    public HttpServletResponse getHttpServletResponse() {
        return cgi.getResponse();
    }

    /**
     * @return the session of the request, created if there is none
     */
    public HttpSession getSession() {
        return getHttpServletRequest().getSession();
    }

    /**
     * @return the writer of the response, as an HTML page in UTF-8
     */
    public CGIWriter getWriter() throws IOException {
        if (out == null) {
            HttpServletResponse response = getHttpServletResponse();
            if (!response.isCommitted()) {
                response.setContentType("text/html; charset=UTF-8");
            }
            out = new CGIWriter(response.getWriter());
        }
        return out;
    }

    /**
     * Carries a field on to the next request, in a hidden form field of the next page.
     */
    protected void hide(String name, String value) {
        cgi.put(name, value);
        hidden.add(name);
    }

    /**
     * Carries a field on to the next request with the value(s) it has now.
     */
    protected void hide(String name) {
        hidden.add(name);
    }

    /**
     * @return the names of the fields the next page carries on
     */
    public Set<String> getHiddenNames() {
        return hidden;
    }

    /**
     * Shows a message in an alert box when the next page opens.
     */
    public void popup(String message) {
        popups.add(message);
    }

    /**
     * @return the messages the next page shows in alert boxes
     */
    public List<String> getPopups() {
        return popups;
    }

    /**
     * Answers with an error page showing the message, and ends the handler.
     */
    public void die(String message) {
        log.info("Handler " + getClass().getName() + " stopped: " + message);
        if (!getHttpServletResponse().isCommitted() || out != null) {
            try {
                CGIWriter w = getWriter();
                w.println("<!DOCTYPE html>");
                w.println("<html><head><meta charset=\"UTF-8\"><title>Error</title></head>");
                w.println("<body>");
                w.print("<p class=\"error\">");
                w.print(CGI.quoteEscape(message).replace("\n", "<br>\n"));
                w.println("</p>");
                w.println("<p><input type=\"button\" value=\"Back\" onclick=\"history.back()\"></p>");
                w.println("</body></html>");
                w.flush();
            } catch (IOException e) {
                log.error("Cannot write the error page", e);
            } catch (IllegalStateException e) {
                // the response is already taken by an output stream
                log.error("Cannot write the error page", e);
            }
        }
        die();
    }

    /**
     * Ends the handler; what it has written is its answer.
     */
    public void die() {
        if (out != null) {
            out.flush();
        }
        throw new Die();
    }

    /**
     * Forwards a request to a path of the web application (such as "/qbeditor/Questions.do").
     */
    public static void forward(String path, HttpServletRequest request, HttpServletResponse response) {
        RequestDispatcher dispatcher = request.getRequestDispatcher(path);
        try {
            dispatcher.forward(request, response);
        } catch (ServletException e) {
            log.error("Forward to " + path + " failed", e);
            throw new IllegalStateException("Forward to " + path + " failed", e);
        } catch (IOException e) {
            log.error("Forward to " + path + " failed", e);
            throw new IllegalStateException("Forward to " + path + " failed", e);
        }
    }

    /**
     * @see CGI#quoteEscape(String)
     */
    protected static String quoteEscape(String s) {
        return CGI.quoteEscape(s);
    }
}
