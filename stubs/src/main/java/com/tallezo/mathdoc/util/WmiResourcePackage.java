package com.tallezo.mathdoc.util;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiResourcePackage {

    private static final Map PACKAGES = new HashMap();

    private final ResourceBundle bundle;

    private WmiResourcePackage(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /** The package of the named bundle; an empty one when there is no such bundle. */
    public static synchronized WmiResourcePackage getResourcePackage(String name) {
        WmiResourcePackage pkg = (WmiResourcePackage) PACKAGES.get(name);
        if (pkg == null) {
            ResourceBundle bundle = null;
            try {
                bundle = (name != null) ? ResourceBundle.getBundle(name) : null;
            } catch (MissingResourceException e) {
                bundle = null;
            }
            pkg = new WmiResourcePackage(bundle);
            PACKAGES.put(name, pkg);
        }
        return pkg;
    }

    /** The text under the key, or null. */
    public String getStringForKey(String key) {
        try {
            return (bundle != null && key != null) ? bundle.getString(key) : null;
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
