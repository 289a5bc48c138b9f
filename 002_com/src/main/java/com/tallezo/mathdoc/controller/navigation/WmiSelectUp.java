/*
 * Upward caret movement registered as "select.up" and marked as a selection command rather than a
 * plain move.
 */
package com.tallezo.mathdoc.controller.navigation;

public class WmiSelectUp extends WmiMoveUp {

    /**
     * Constructor for WmiSelectUp.
     */
    public WmiSelectUp()
    {
        super("select.up");
    }

    /**
     * @return true
     */
    public boolean isSelectionCommand()
    {
        return true;
    }

}
