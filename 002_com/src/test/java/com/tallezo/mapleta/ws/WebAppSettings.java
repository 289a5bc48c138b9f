package com.tallezo.mapleta.ws;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import com.tallezo.mapleta.WebApp;

/**
 * Test helper: the settings of the running web app (edu15.Properties). They are read once, when
 * the web app's class loader loads that class (a -D system property overrides the settings file),
 * and another test may have started the web app already, so system properties set here may come
 * too late. This sets the static fields of the web app's own copy of the class instead, and puts
 * the old values back on restore().
 */
public class WebAppSettings {

    private final Map<String, Object> saved = new LinkedHashMap<String, Object>();

    /**
     * Sets a setting of the running web app to a value of the field's type given as text.
     */
    public void set(String key, String value) throws Exception {
        Field f = field(key);
        if (!saved.containsKey(key))
            saved.put(key, f.get(null));
        Class<?> t = f.getType();
        f.set(null, t == boolean.class ? (Object) Boolean.valueOf(value)
                : t == int.class ? (Object) Integer.valueOf(value)
                : t == long.class ? (Object) Long.valueOf(value) : value);
    }

    public void restore() throws Exception {
        for (Map.Entry<String, Object> e : saved.entrySet())
            field(e.getKey()).set(null, e.getValue());
        saved.clear();
    }

    private static Field field(String key) throws Exception {
        Field f = Class.forName("edu15.Properties", true, loader()).getField(key);
        f.setAccessible(true);
        return f;
    }

    /**
     * The web app's class loader: the context class loader of a thread the web app started (its
     * engine pool and background monitors).
     */
    public static ClassLoader loader() throws Exception {
        WebApp.start();
        new WebApp.Browser().get("login/login.do");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            ClassLoader l = t.getContextClassLoader();
            if (l instanceof org.eclipse.jetty.webapp.WebAppClassLoader)
                return l;
        }
        throw new IllegalStateException("no thread of the web app found");
    }
}
