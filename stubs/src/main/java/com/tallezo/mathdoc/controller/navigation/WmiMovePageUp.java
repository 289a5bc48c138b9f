package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMovePageUp extends WmiNavigationCommand {

    public WmiMovePageUp() {
        super("move.page.up");
    }

    protected WmiMovePageUp(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateDocumentEnd(false);
    }
}
