/*
 * Base exception for model errors: a message key is resolved against a resource bundle loaded once
 * when the class loads, and the offending model's string form fills the message's single argument.
 */
package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.util.StringTools;
import com.tallezo.util.WmiException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WmiModelException extends WmiException {
    private static final String RESOURCES = "com.tallezo.mathdoc.exception.resources.Exception";
    private static ResourceBundle bundle = null;

    static {
        try {
            bundle = StringTools.getResourceBundle(RESOURCES);
        } catch (MissingResourceException e) {
            // the bundle stays null if the resources are missing
        }
    }

    /**
     * Protected so subclasses can build their own argument arrays from it.
     */
    protected WmiModel source;

    public WmiModelException(String key, WmiModel source, Exception e) {
        super(key, bundle, e);
        this.source = source;
    }

    public WmiModelException(String key, WmiModel source) {
        // Passes a null cause.
        this(key, source, null);
    }

    // Use the source model as the parameter to the message.
    public String[] getMessageArguments() {
        // The array always has one slot; it holds null when no model was given.
        String[] args = new String[1];
        args[0] = (source != null) ? source.toString() : null;
        return args;
    }

}
