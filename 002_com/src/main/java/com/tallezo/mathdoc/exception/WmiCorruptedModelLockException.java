package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;

/**
 * The lock on the model has become corrupted.
 */
public class WmiCorruptedModelLockException extends WmiModelException {
    /**
     * Key for the message in the shared exception bundle; the model fills it in.
     */
    private static final String KEY = "CorruptedModelLock.Exception";

    public WmiCorruptedModelLockException(WmiModel source) {
        super(KEY, source);
    }
}
