package com.tallezo.mapleta.persistence.utils;

/**
 * Conversions between the values the web layer holds and the ones the services take.
 */
public class ServiceUtils {

    /**
     * Boxes each value; null gives null.
     */
    public static Long[] longToLong(long[] values) {
        if (values == null) {
            return null;
        }
        Long[] result = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Long.valueOf(values[i]);
        }
        return result;
    }
}
