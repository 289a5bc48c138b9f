package com.tallezo.mathdoc.model;

import java.util.Set;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiMetadataContainer {

    /** The text trimmed, with the characters markup reserves (&lt; &gt; &amp; ") left out; "" for null. */
    static String getMetadataSafeString(String text) {
        return (text == null) ? "" : text.replaceAll("[<>&\"]", "").trim();
    }

    void addAttribute(String name, String value);

    /** Sets the value of the attribute, adding it when missing. */
    void changeAttribute(String name, String value);

    String getAttribute(String name);

    Set getAttributeKeySet();

    void removeAllAttributes();
}
