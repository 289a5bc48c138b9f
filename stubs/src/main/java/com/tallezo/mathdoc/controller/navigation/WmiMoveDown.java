package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveDown extends WmiNavigationCommand {

    public WmiMoveDown() {
        super("move.down");
    }

    protected WmiMoveDown(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateRow(1);
    }
}
