package com.tallezo.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An exception whose message is looked up by key in a resource bundle and filled in with the
 * arguments {@link #getMessageArguments()} gives. Without the bundle or the key the message is
 * the key itself.
 */
public class WmiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final ResourceBundle bundle;

    public WmiException(String key, ResourceBundle bundle) {
        this(key, bundle, null);
    }

    /**
     * @param cause the exception that led to this one; may be null
     */
    public WmiException(String key, ResourceBundle bundle, Exception cause) {
        super(key, cause);
        this.key = key;
        this.bundle = bundle;
    }

    /**
     * @return the values for the message's {0}, {1}, ...; none by default
     */
    public String[] getMessageArguments() {
        return new String[0];
    }

    public String getMessage() {
        if (bundle == null || key == null) {
            return key;
        }
        try {
            return MessageFormat.format(bundle.getString(key), (Object[]) getMessageArguments());
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
