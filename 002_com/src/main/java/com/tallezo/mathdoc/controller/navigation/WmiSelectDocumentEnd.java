package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which extends the selection to
 * the end of the document.
 */
public class WmiSelectDocumentEnd extends WmiMoveDocumentEnd {
    public WmiSelectDocumentEnd() {
        super("select.document.end");
    }

    /**
     * Inherits the move to the end but extends the selection.
     */
    public boolean isSelectionCommand() {
        return true;
    }
}
