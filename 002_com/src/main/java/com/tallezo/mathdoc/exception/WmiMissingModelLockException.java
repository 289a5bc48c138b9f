package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;

public class WmiMissingModelLockException extends WmiModelException {
    /**
     * Resource key for the message; the model's toString fills its one argument.
     */
    private static final String KEY = "MissingModelLock.Exception";

    /**
     * An attempt was made to access the model that required the model to be
     * locked for access, but no lock was detected.
     *
     *
     * @param source The model that was accessed without a lock.
     */
    public WmiMissingModelLockException(WmiModel source) {
        super(KEY, source);
    }
}
