/*
 * Reports that a model refused an update, using a fixed resource key and that model.
 */
package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;

public class WmiNoUpdateAccessException extends WmiModelException {
    private static final String KEY = "NoUpdateAccess.Exception";

    public WmiNoUpdateAccessException(WmiModel source) {
        super(KEY, source);
    }
}
