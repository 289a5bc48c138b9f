package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which moves the end of the
 * selection left in the same way <code>move.left</code> moves
 * a caret.
 */
public class WmiSelectLeft extends WmiMoveLeft {
    public WmiSelectLeft() {
        super("select.left");
    }

    /**
     * Inherits the left move but extends the selection.
     */
    public boolean isSelectionCommand() {
        return true;
    }
}
