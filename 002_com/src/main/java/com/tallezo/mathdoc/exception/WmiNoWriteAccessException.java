package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;

/**
 * This exception is thrown any time an attempt is made to write to a model and
 * that write is not permitted.
 */
public class WmiNoWriteAccessException extends WmiModelException {
    /**
     * Message key; the model that could not be written fills its one argument.
     */
    private static final String KEY = "NoWriteAccess.Exception";

    /**
     * Constructs a WmiNoWriteAccessException.
     *
     * @param source The model that could not be written.
     */
    public WmiNoWriteAccessException(WmiModel source) {
        super(KEY, source);
    }

    /**
     * Same message, keeping e as the underlying cause.
     */
    public WmiNoWriteAccessException(WmiModel source, Exception e) {
        super(KEY, source, e);
    }
}
