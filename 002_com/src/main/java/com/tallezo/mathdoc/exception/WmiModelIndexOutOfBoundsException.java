package com.tallezo.mathdoc.exception;

import com.tallezo.mathdoc.model.WmiModel;

/**
 * Thrown if an attempt to access a child by index fails because the index is
 * outside the range of available children.
 */
public class WmiModelIndexOutOfBoundsException extends WmiModelException {
    private static final String KEY = "ModelIndexOutOfBounds.Exception";

    /**
     * The requested child index, reported in the message.
     */
    private int index;

    public WmiModelIndexOutOfBoundsException(WmiModel source, int index) {
        super(KEY, source);
        this.index = index;
    }


   /**
    * Two arguments: the model (null if absent) and the index as text, e.g. "7".
    */
   public String[] getMessageArguments() {
        String[] args = new String[2];
        args[0] = (source != null) ? source.toString() : null;
        args[1] = Integer.toString(this.index);
        return args;
    }

}
