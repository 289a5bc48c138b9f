/*
 * Answers GET and POST alike with a fixed HTML page that says the server has not started, under
 * status 503; no request data is read.
 */
package com.tallezo.mapleta.gateway;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page ForwardRequest answers with while the gateway is not started (it is starting, or its
 * start failed; the log tells why).
 */
public class GatewayUnreachable extends HttpServlet {
    private static final long serialVersionUID = -2816367417018297551L;

    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException, IOException {
        // The status is set before any body is written, while the response can still change it;
        // 503 marks the outage as temporary.
        response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        // Must come before getWriter, so that the writer encodes the page in UTF-8, matching the
        // meta tag.
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<!DOCTYPE html>");
        out.println("<html><head><meta charset=\"UTF-8\"><title>Server unavailable</title></head>");
        out.println("<body>");
        out.println("<h1>Server unavailable</h1>");
        out.println("<p>The server has not started. Please try again later; if this persists, "
                    + "the administrator finds the reason in the server log.</p>");
        out.println("</body></html>");
        out.flush();
    }

    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response) throws ServletException, IOException {
        // A form posted while the server is down gets the same page instead of the default method
        // error.
        doGet(request, response);
    }
}
