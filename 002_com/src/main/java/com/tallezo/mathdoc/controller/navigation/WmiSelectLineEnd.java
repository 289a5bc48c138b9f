package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which moves the end of the
 * selection to the end of the line in the same way
 * <code>move.line.end</code> moves a caret.
 */
public class WmiSelectLineEnd extends WmiMoveLineEnd {
    public WmiSelectLineEnd() {
        super("select.line.end");
    }

    /**
     * Inherits the move to line end but extends the selection.
     */
    public boolean isSelectionCommand() {
        return true;
    }
}
