package com.tallezo.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Small helpers for text.
 */
public final class StringTools {

    /**
     * @return the resource bundle of that name for the display locale
     * @throws MissingResourceException if there is no such bundle
     */
    public static ResourceBundle getResourceBundle(String name) throws MissingResourceException {
        return ResourceBundle.getBundle(name, RuntimeLocale.getDisplayLocale());
    }

    /**
     * @return true if the character ends a word: anything but a letter, a digit or '_'
     */
    public static boolean isWordDelimiter(char ch) {
        return !Character.isLetterOrDigit(ch) && ch != '_';
    }

    private StringTools() {
    }
}
