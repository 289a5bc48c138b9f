package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which moves the end of the
 * selection up by an entire page.  This is used when the user
 * invokes the <code>select.page.up</code> command.
 */
public class WmiSelectPageUp extends WmiMovePageUp {
    public WmiSelectPageUp() {
        super("select.page.up");
    }

    /**
     * Inherits the page-up move but extends the selection.
     */
    public boolean isSelectionCommand() {
        return true;
    }
}
