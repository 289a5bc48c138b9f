package com.tallezo.mapleta.utilities.users;

import org.apache.commons.beanutils.DynaBean;

/**
 * A sort key over the name fields of a user, compared field by field without case; null fields
 * count as empty.
 */
abstract class NameSortKey {

    private final String[] fields;

    /**
     * @param fields the field values in the order they are compared
     */
    NameSortKey(String... fields) {
        this.fields = fields;
    }

    int compareFields(NameSortKey other) {
        for (int i = 0; i < fields.length; i++) {
            int c = value(fields[i]).compareToIgnoreCase(value(other.fields[i]));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Reads a field of a table row bean; a missing one counts as empty.
     */
    static String get(DynaBean bean, String name) {
        try {
            Object value = bean.get(name);
            return value == null ? "" : value.toString();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String value(String field) {
        return field == null ? "" : field;
    }
}
