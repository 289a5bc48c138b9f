package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which extends the selection to
 * the start of the document.
 */
public class WmiSelectDocumentStart extends WmiMoveDocumentStart {
    public WmiSelectDocumentStart() {
        super("select.document.start");
    }

    /**
     * Inherits the move to the start but extends the selection.
     */
    public boolean isSelectionCommand() {
        return true;
    }
}
