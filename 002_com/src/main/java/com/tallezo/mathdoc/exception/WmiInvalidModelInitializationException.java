/*
 * Reports an invalid model initialization by passing a fixed resource key and the model to
 * WmiModelException.
 */
package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;

/**
 * The model was invalidly initialized.
 */
public class WmiInvalidModelInitializationException extends WmiModelException {
    private static final String KEY = "InalidModelInitialization.Exception";

    public WmiInvalidModelInitializationException(WmiModel source) {
        super(KEY, source);
    }
}
