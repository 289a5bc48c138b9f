package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveDocumentStart extends WmiNavigationCommand {

    public WmiMoveDocumentStart() {
        super("move.document.start");
    }

    protected WmiMoveDocumentStart(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateDocumentEnd(false);
    }
}
