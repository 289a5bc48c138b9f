package com.tallezo.mapleta.utilities.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds the web context of the application, as the servlet that starts it hands it over, for
 * code that runs outside a request.
 */
public final class WebContextFactory {

    /**
     * Keeps the parts of a web context; any of them may be null.
     */
    public interface IWebContextBuilder {

        public void set(HttpServletRequest request, HttpServletResponse response, HttpSession session,
                ServletContext servletContext);

        public HttpServletRequest getRequest();

        public HttpServletResponse getResponse();

        public HttpSession getSession();

        public ServletContext getServletContext();
    }

    private static IWebContextBuilder webContextBuilder;

    private WebContextFactory() {
    }

    public static synchronized void setWebContextBuilder(IWebContextBuilder builder) {
        webContextBuilder = builder;
    }

    /**
     * The web context set last, or null before one is set.
     */
    public static synchronized IWebContextBuilder getWebContextBuilder() {
        return webContextBuilder;
    }
}
