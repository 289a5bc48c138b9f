package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveLineStart extends WmiNavigationCommand {

    public WmiMoveLineStart() {
        super("move.line.start");
    }

    protected WmiMoveLineStart(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateRowEnd(false);
    }
}
