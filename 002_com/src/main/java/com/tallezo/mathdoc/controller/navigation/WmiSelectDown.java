package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which moves the selection 
 * position downwards with respect to the anchor.
 */
public class WmiSelectDown extends WmiMoveDown {
    public WmiSelectDown() {
        super("select.down");
    }

    /**
     * Inherits the downward move but extends the selection.
     */
    public boolean isSelectionCommand() {
        return true;
    }
}
