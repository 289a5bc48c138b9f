package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which moves the end of the
 * selection to the beginning of the line in the same way
 * <code>move.line.start</code> moves a caret.
 */
public class WmiSelectLineStart extends WmiMoveLineStart {
    public WmiSelectLineStart() {
        super("select.line.start");
    }

    /**
     * Inherits the move to line start but extends the selection.
     */
    public boolean isSelectionCommand() {
        return true;
    }
}
