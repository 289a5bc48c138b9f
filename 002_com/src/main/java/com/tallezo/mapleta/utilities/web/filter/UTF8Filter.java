package com.tallezo.mapleta.utilities.web.filter;

import com.tallezo.mapleta.utilities.web.filter.bean.ExternalAccessDetails;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Reads every request as UTF-8 and writes every response as UTF-8 (unless they name another
 * encoding), and keeps the request at hand while it is served, so code below it can ask for the
 * client's locales and for the learning system the request comes from.
 */
public class UTF8Filter implements Filter {

    public static final String UTF8 = "UTF-8";

    /** Session attribute holding the Locale the user chose, which goes before the browser's. */
    public static final String MTA_LOCALE = "MTA_LOCALE";

    private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding(UTF8);
        }
        response.setCharacterEncoding(UTF8);
        HttpServletRequest previous = currentRequest.get();
        currentRequest.set(request instanceof HttpServletRequest ? (HttpServletRequest) request : null);
        try {
            chain.doFilter(request, response);
        } finally {
            currentRequest.set(previous);
        }
    }

    /**
     * The locales of the client of the request being served; outside a request, those of the
     * server (the JVM's default locale).
     */
    public static ClientLocales clientLocales() {
        return new ClientLocales(currentRequest.get());
    }

    /**
     * The learning system the request being served comes from; outside a request, none.
     */
    public static ExternalAccessDetails accessDetails() {
        return new ExternalAccessDetails(currentRequest.get()).init();
    }

    /**
     * The locales to show a client: the locale the user chose in the session, else the
     * browser's preferred one, else the server's.
     */
    public static class ClientLocales {

        private final Locale locale;

        ClientLocales(HttpServletRequest request) {
            Locale chosen = null;
            if (request != null) {
                HttpSession session = request.getSession(false);
                Object sessionLocale = session == null ? null : session.getAttribute(MTA_LOCALE);
                chosen = sessionLocale instanceof Locale ? (Locale) sessionLocale : request.getLocale();
            }
            this.locale = chosen == null ? Locale.getDefault() : chosen;
        }

        /**
         * The locale of the application's message bundles.
         */
        public Locale getAppLocale() {
            return locale;
        }

        /**
         * The locale of the crumb trail names.
         */
        public Locale getCrumbLocale() {
            return locale;
        }
    }
}
