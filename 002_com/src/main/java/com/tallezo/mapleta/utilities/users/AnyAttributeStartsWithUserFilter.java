package com.tallezo.mapleta.utilities.users;

import java.io.Serializable;

/**
 * Lets through the users any of whose name fields (surname, given name, login, student id)
 * starts with the given text. The lookups compare without case.
 */
public class AnyAttributeStartsWithUserFilter implements UserFilter, Serializable {

    private static final long serialVersionUID = 1L;

    private final String text;

    /**
     * @param text the start to match; null or blank lets every user through
     */
    public AnyAttributeStartsWithUserFilter(String text) {
        this.text = text == null ? "" : text.trim();
    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    /**
     * The text with the LIKE wildcards in it escaped, followed by %. For example "ab_c" gives
     * "ab\_c%".
     */
    public String getSqlLikeValue() {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
    }
}
