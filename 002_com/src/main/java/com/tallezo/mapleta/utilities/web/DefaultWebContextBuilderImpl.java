/*
 * Keeps the request, response, session and servlet context handed to set and gives them back
 * unchanged through the getters, which return null until set is first called.
 */
package com.tallezo.mapleta.utilities.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A web context that keeps what it is given.
 */
public class DefaultWebContextBuilderImpl implements WebContextFactory.IWebContextBuilder {

    private HttpServletRequest request;
    private HttpServletResponse response;
    private HttpSession session;
    private ServletContext servletContext;

    /**
     * Overwrites all four parts in one call, so a part passed as null clears the value kept before
     * rather than leaving it.
     */
    public void set(HttpServletRequest request, HttpServletResponse response, HttpSession session,
            ServletContext servletContext) {
        this.request = request;
        this.response = response;
        this.session = session;
        this.servletContext = servletContext;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public HttpSession getSession() {
        return session;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }
}
