package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMovePageDown extends WmiNavigationCommand {

    public WmiMovePageDown() {
        super("move.page.down");
    }

    protected WmiMovePageDown(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateDocumentEnd(true);
    }
}
