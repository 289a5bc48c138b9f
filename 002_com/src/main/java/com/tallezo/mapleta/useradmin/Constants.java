package com.tallezo.mapleta.useradmin;

/**
 * Constants of the user administration.
 */
public final class Constants {

    /**
     * The deleted state of a profile. The ordinal is the value of user_profiles.deleted: ACTIVE 0,
     * DELETE 1.
     */
    public enum USER_SEARCH_DELETED_FILTER {
        ACTIVE,
        DELETE
    }

    private Constants() {
    }
}
