package com.tallezo.mathdoc.controller.navigation;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMoveParagraphEnd extends WmiNavigationCommand {

    public WmiMoveParagraphEnd() {
        super("move.paragraph.end");
    }

    protected WmiMoveParagraphEnd(String name) {
        super(name);
    }

    public boolean updatePosition(WmiViewNavigator navigator) {
        return navigator.updateRowEnd(true);
    }
}
