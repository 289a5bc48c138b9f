package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveWordRight extends WmiNavigationCommand {

    public WmiMoveWordRight() {
        super("move.word.right");
    }

    protected WmiMoveWordRight(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateWord(1);
    }
}
