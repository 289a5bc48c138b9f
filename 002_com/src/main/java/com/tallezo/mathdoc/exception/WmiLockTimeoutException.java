package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;

/**
 * Attempt to acquire a lock on the model has timed out.
 */
public class WmiLockTimeoutException extends WmiModelException {
    private static final String KEY = "LockTimeout.Exception";

    /**
     * The model whose lock timed out becomes the single message argument.
     */
    public WmiLockTimeoutException(WmiModel source) {
        super(KEY, source);
    }
}
