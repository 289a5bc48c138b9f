package com.tallezo.mapleta.gateway;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the gateway (the legacy model behind the web application) and tells where it lives: its
 * home folder (the "gatewayHomePath" system property), the web application's WEB-INF folder, the
 * application's URL and its context name.
 */
public class GatewayService {

    private static final Log log = LogFactory.getLog(GatewayService.class);

    /**
     * The system property holding the gateway home folder.
     */
    private static final String GATEWAY_HOME_KEY = "gatewayHomePath";

    /**
     * The system property holding the application's URL, such as "http://host:8080/mapleta/".
     */
    private static final String SERVER_URL_KEY = "serverURL";

    /**
     * Used until the servlet context is known.
     */
    private static final String DEFAULT_CONTEXT_NAME = "mapleta";

    private static final String DEFAULT_HOST = "http://localhost:8080/";

    private static ServletContext servletContext;

    private static volatile boolean started = false;

    /**
     * Worked out on first use, and again after startGateway.
     */
    private static URL serverURL;

    /**
     * Takes the web application's context and runs SystemConf.start(). A failed start is logged
     * and leaves the gateway not started, so requests go to the "gateway unreachable" page.
     */
    public static synchronized void startGateway(ServletConfig config) {
        servletContext = config.getServletContext();
        serverURL = null;
        try {
            SystemConf.start();
            started = true;
            log.info("Gateway started at " + getServerURL());
        } catch (Throwable e) {
            started = false;
            log.error("The gateway could not be started: " + e.getMessage(), e);
        }
    }

    public static boolean isStarted() {
        return started;
    }

    /**
     * The value of a row of system_properties, or null.
     */
    private static String getSystemProperty(String key) {
        try {
            List<SystemPropertyDTO> list = ServiceFactory.systemPropertyService().findAllRecords();
            for (SystemPropertyDTO dto : list) {
                if (key.equals(dto.getKey())) {
                    return dto.getValue();
                }
            }
        } catch (Exception e) {
            log.error("Could not read the system property " + key + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * The gateway home folder, from the "gatewayHomePath" system property.
     */
    public static File getGatewayHome() {
        String path = getSystemProperty(GATEWAY_HOME_KEY);
        if (path == null || path.trim().length() == 0) {
            log.error("The system property " + GATEWAY_HOME_KEY + " is not set");
            path = ".";
        }
        return new File(path.trim());
    }

    /**
     * The deployed web application's WEB-INF folder. Outside a servlet container it is the web
     * application's source folder, src/main/webapp/WEB-INF.
     */
    public static File getSystemHome() {
        if (servletContext != null) {
            String path = servletContext.getRealPath("/WEB-INF");
            if (path != null) {
                return new File(path);
            }
        }
        return new File("src/main/webapp/WEB-INF");
    }

    /**
     * The context path without its leading slash, such as "mapleta".
     */
    public static String getContextName() {
        if (servletContext == null) {
            return DEFAULT_CONTEXT_NAME;
        }
        String path = servletContext.getContextPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * The application's URL, ending in "/": the "serverURL" system property when it is set,
     * otherwise the local server with the context name.
     */
    public static synchronized URL getServerURL() {
        if (serverURL != null) {
            return serverURL;
        }
        String url = getSystemProperty(SERVER_URL_KEY);
        if (url == null || url.trim().length() == 0) {
            String context = getContextName();
            url = DEFAULT_HOST + (context.length() == 0 ? "" : context + "/");
        }
        url = url.trim();
        if (!url.endsWith("/")) {
            url += "/";
        }
        try {
            serverURL = new URL(url);
            return serverURL;
        } catch (MalformedURLException e) {
            log.error("Invalid server URL " + url + ": " + e.getMessage());
            return null;
        }
    }
}
