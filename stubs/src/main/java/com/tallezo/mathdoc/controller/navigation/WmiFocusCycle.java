package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiFocusCycle extends WmiNavigationCommand {

    public WmiFocusCycle() {
        super("focus.cycle");
    }

    protected WmiFocusCycle(String name) {
        super(name);
    }

    /** The name of the command that selects the placeholder to cycle to. */
    protected String getPlaceholderCommand() {
        return "select.placeholder.next";
    }

    public boolean updatePosition(WmiViewNavigator navigator) throws WmiNoReadAccessException {
        WmiCommand command = WmiCommand.getCommand(getPlaceholderCommand());
        if (command == null) {
            command = getPlaceholderCommand().endsWith("prev") ? (WmiCommand) new WmiSelectPreviousPlaceholder() : new WmiSelectNextPlaceholder();
        }
        return ((WmiSearchAndSelect) command).updatePosition(navigator.getReferenceView());
    }
}
