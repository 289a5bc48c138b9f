package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;

/**
 * This exception is thrown any time an attempt is made to access the data
 * of a model and that access is not permitted.
 */
public class WmiNoReadAccessException extends WmiModelException {
    /**
     * Message key; the model that could not be read fills its one argument.
     */
    private static final String KEY = "NoReadAccess.Exception";

    /**
     * Constructs a WmiNoReadAccessException.
     *
     * @param source The model that could not be read.
     */
    public WmiNoReadAccessException(WmiModel source) {
        super(KEY, source);
    }

    /**
     * Same message, keeping e as the underlying cause.
     */
    public WmiNoReadAccessException(WmiModel source, Exception e) {
        super(KEY, source, e);
    }
}
