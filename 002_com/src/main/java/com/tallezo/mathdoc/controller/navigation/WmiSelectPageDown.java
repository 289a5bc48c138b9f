package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which moves the end of the
 * selection down by an entire page.  This is used when the user
 * invokes the <code>select.page.down</code> command.
 */
public class WmiSelectPageDown extends WmiMovePageDown {
    public WmiSelectPageDown() {
        super("select.page.down");
    }

    /**
     * Inherits the page-down move but extends the selection.
     */
    public boolean isSelectionCommand() {
        return true;
    }
}
