package com.tallezo.mapleta.gateway;

import com.tallezo.mapleta.session.Context;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Marks a legacy request of a logged-in user with the request attribute "TA.authorized", so that
 * ForwardRequest hands it straight to the handler dispatch (/modules/ForwardHandlerAction.do)
 * with its multipart fields parsed. A request without a login is not marked; ForwardRequest
 * sends it to /modules/&lt;handler&gt;.do, where the session guard sends it to the login page. The
 * guard (StandardRequestProcessor) checks the user's rights in the class on either way.
 */
public class AuthorizationFilter implements Filter {

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {
        if (request instanceof HttpServletRequest) {
            HttpSession session = ((HttpServletRequest) request).getSession(false);
            if (session != null && Context.getContext(session) != null) {
                request.setAttribute("TA.authorized", Boolean.TRUE);
            }
        }
        chain.doFilter(request, response);
    }
}
