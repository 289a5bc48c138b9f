/*
 * Reports a parse failure on a Reader, resolving the message key against a bundle loaded once per
 * class, with the reader's string form as the only message argument.
 */
package com.tallezo.mathdoc.exception;

import com.tallezo.util.StringTools;
import com.tallezo.util.WmiException;

import java.io.Reader;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WmiParseException extends WmiException {
    private static final String RESOURCES = "com.tallezo.mathdoc.exception.resources.Exception";
    private static ResourceBundle bundle = null;

    static {
        try {
            bundle = StringTools.getResourceBundle(RESOURCES);
        } catch (MissingResourceException e) {
            // the bundle stays null if the resources are missing
        }
    }

    private Reader source;

    public WmiParseException(String key, Reader source) {
        super(key, bundle);
        this.source = source;
    }

    /**
     * Always returns a one-slot array; its element stays null when no reader was given.
     */
    public String[] getMessageArguments() {
        String[] args = new String[1];
        if (source != null) {
            args[0] = source.toString();
        }
        return args;
    }
}
