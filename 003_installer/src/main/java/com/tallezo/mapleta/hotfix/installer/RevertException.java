/*
 * Checked exception carrying a message and cause, declared by reverting.
 */
package com.tallezo.mapleta.hotfix.installer;

public class RevertException extends Exception {

    public RevertException(String msg, Exception ex) {
        super(msg, ex);
    }

}
