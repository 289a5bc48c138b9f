package com.tallezo.mathdoc.exception;

import com.tallezo.util.StringTools;
import com.tallezo.util.WmiException;

import java.io.Writer;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

// The exception thrown when an attempt to format results in an error.
public class WmiFormatException extends WmiException {
    private static final String RESOURCES = "com.tallezo.mathdoc.exception.resources.Exception";
    /**
     * Null if the resource bundle is missing; the key is still passed to the superclass.
     */
    private static ResourceBundle bundle = null;

    static {
        try {
            bundle = StringTools.getResourceBundle(RESOURCES);
        } catch (MissingResourceException e) {
            // the bundle stays null if the resources are missing
        }
    }

    private Writer source;

    public WmiFormatException(String key, Writer source) {
        super(key, bundle);
        this.source = source;
    }

    /**
     * One message argument: the writer's toString, or null when no writer was given.
     */
    public String[] getMessageArguments() {
        String[] args = new String[1];
        if (source != null) {
            args[0] = source.toString();
        }
        return args;
    }
}
