package com.tallezo.mapleta.application;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Looks up messages in the application's message bundle
 * (<code>com/tallezo/mapleta/application/ApplicationResources*.properties</code>) for the default
 * locale. A key the bundle does not hold, or a missing bundle, gives the key itself, so a message
 * is never lost.
 */
public final class MessageUtils {

    private static final Log logger = LogFactory.getLog(MessageUtils.class);

    public static final String BUNDLE = "com.tallezo.mapleta.application.ApplicationResources";

    /**
     * @return the message stored under key
     */
    public static String getMessage(String key) {
        try {
            return ResourceBundle.getBundle(BUNDLE, Locale.getDefault()).getString(key);
        } catch (MissingResourceException e) {
            logger.warn("No message for key " + key);
            return key;
        }
    }

    /**
     * @return the message stored under key with {0}, {1}, ... replaced by args
     */
    public static String getMessage(String key, Object[] args) {
        String pattern = getMessage(key);
        if (args == null || args.length == 0) {
            return pattern;
        }
        return new MessageFormat(pattern, Locale.getDefault()).format(args);
    }

    private MessageUtils() {
    }
}
