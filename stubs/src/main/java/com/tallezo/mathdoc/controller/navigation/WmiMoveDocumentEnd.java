package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveDocumentEnd extends WmiNavigationCommand {

    public WmiMoveDocumentEnd() {
        super("move.document.end");
    }

    protected WmiMoveDocumentEnd(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateDocumentEnd(true);
    }
}
