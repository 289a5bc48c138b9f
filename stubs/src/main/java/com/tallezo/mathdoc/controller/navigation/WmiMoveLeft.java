package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveLeft extends WmiNavigationCommand {

    public WmiMoveLeft() {
        super("move.left");
    }

    protected WmiMoveLeft(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateColumn(-1);
    }
}
