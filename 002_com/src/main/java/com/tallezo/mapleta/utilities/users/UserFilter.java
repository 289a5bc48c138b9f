package com.tallezo.mapleta.utilities.users;

/**
 * A filter on users that user lookups put in their SQL as a LIKE pattern.
 */
public interface UserFilter {

    /**
     * True when the filter lets every user through.
     */
    public boolean isEmpty();

    /**
     * The pattern for SQL LIKE (with \ as the escape character) that the filtered fields are
     * matched against.
     */
    public String getSqlLikeValue();
}
