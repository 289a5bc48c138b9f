package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveParagraphStart extends WmiNavigationCommand {

    public WmiMoveParagraphStart() {
        super("move.paragraph.start");
    }

    protected WmiMoveParagraphStart(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateRowEnd(false);
    }
}
