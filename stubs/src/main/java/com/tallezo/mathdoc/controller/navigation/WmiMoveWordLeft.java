package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveWordLeft extends WmiNavigationCommand {

    public WmiMoveWordLeft() {
        super("move.word.left");
    }

    protected WmiMoveWordLeft(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateWord(-1);
    }
}
