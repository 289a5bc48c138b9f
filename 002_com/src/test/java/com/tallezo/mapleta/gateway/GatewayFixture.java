package com.tallezo.mapleta.gateway;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;

import edu15.Properties;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * Starts the gateway once per test run, as the web application does, against the database the
 * db.* system properties name and the stand-in engine stubs/bin/maple. The gateway home (the
 * gatewayHomePath system property, with its records folder) and the web application's WEB-INF
 * (with its modules folder) are made in a temporary folder; the home's old value is put back
 * and the folder removed when the run ends.
 */
public final class GatewayFixture {

    private static File root;

    private GatewayFixture() {
    }

    /**
     * Starts the gateway, unless an earlier test of the run did.
     *
     * @throws IllegalStateException if it does not start
     */
    public static synchronized void start() throws Exception {
        if (root != null) {
            return;
        }
        root = Files.createTempDirectory("gateway").toFile();
        final File home = new File(root, "home");
        new File(home, "records").mkdirs();
        final File webInf = new File(root, "WEB-INF");
        new File(webInf, "modules").mkdirs();
        new File(webInf, "classes/com/tallezo/mapleta/application").mkdirs();
        File images = new File(root, "images");
        images.mkdirs();

        Properties.MAPLE_PATH = standInEngine().getAbsolutePath();
        Properties.IMAGE_CACHE_DIR = images.getAbsolutePath();

        final String oldHome = setHome(home.getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    setHome(oldHome);
                } catch (Exception e) {
                    // the database may be gone already
                }
                delete(root);
            }
        });

        GatewayService.startGateway(servletConfig(webInf));
        if (!GatewayService.isStarted()) {
            throw new IllegalStateException("The gateway did not start; see the log");
        }
    }

    /**
     * Sets the gatewayHomePath system property and returns its old value.
     */
    private static String setHome(String path) throws Exception {
        String old = null;
        for (Object o : ServiceFactory.systemPropertyService().findAllRecords()) {
            SystemPropertyDTO p = (SystemPropertyDTO) o;
            if ("gatewayHomePath".equals(p.getKey())) {
                old = p.getValue();
            }
        }
        if (path != null) {
            SystemPropertyDTO dto = new SystemPropertyDTO();
            dto.setKey("gatewayHomePath");
            dto.setValue(path);
            dto.setGroup("system");
            ServiceFactory.systemPropertyService().save(dto);
        }
        return old;
    }

    private static File standInEngine() {
        File dir = new File(System.getProperty("user.dir"));
        File launcher = new File(dir, "stubs/bin/maple");
        if (!launcher.isFile()) {
            launcher = new File(dir.getParentFile(), "stubs/bin/maple");
        }
        return launcher;
    }

    /**
     * The servlet configuration of a web application whose WEB-INF is the given folder, deployed
     * under the context "mapleta".
     */
    private static ServletConfig servletConfig(final File webInf) {
        final ServletContext context = (ServletContext) Proxy.newProxyInstance(
            GatewayFixture.class.getClassLoader(), new Class[] { ServletContext.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    if (m.getName().equals("getRealPath") && "/WEB-INF".equals(args[0])) {
                        return webInf.getAbsolutePath();
                    }
                    if (m.getName().equals("getContextPath")) {
                        return "/mapleta";
                    }
                    return null;
                }
            });
        return (ServletConfig) Proxy.newProxyInstance(
            GatewayFixture.class.getClassLoader(), new Class[] { ServletConfig.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    return m.getName().equals("getServletContext") ? context : null;
                }
            });
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
