package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveLineEnd extends WmiNavigationCommand {

    public WmiMoveLineEnd() {
        super("move.line.end");
    }

    protected WmiMoveLineEnd(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateRowEnd(true);
    }
}
