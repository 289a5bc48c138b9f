package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;

/**
 * Thrown if an attempt to access a particular child fails because that child is
 * not in this model.
 */
public class WmiModelNoSuchChildException extends WmiModelException {
    private static final String KEY = "ModelNoSuchChild.Exception";

    /**
     * Stored only; the message arguments still carry just the source model.
     */
    private WmiModel invalidChild;

    /**
     * Create a new WmiModelNoSuchChildException
     * @param source The model requested to access other model
     * @param child The requested model
     */
    public WmiModelNoSuchChildException(WmiModel source, WmiModel child) {
        super(KEY, source);
        this.invalidChild = child;
    }
}
