package com.tallezo.mathdoc.controller.navigation;

/**
 * This class implements a command which moves the caret backwards to the previous placeholder, or other element which may be
 * focus cycled. It uses "getPlaceholderCommand()" to name the command
 * called to select a placeholder.
 */
public class WmiReverseFocusCycle extends WmiFocusCycle {

    /**
     * Only the placeholder command name is overridden here; the cycling itself is inherited from
     * WmiFocusCycle.
     */
    private static final String PLACEHOLDER_COMMAND = "select.placeholder.prev";

    public WmiReverseFocusCycle() {
		super("focus.cycle.reverse");
    }

    /**
     * Returns the name of the command used to select a placeholder.
     * 
     * @return The name of the command selecting the previous placeholder.
     */
    protected String getPlaceholderCommand() {
        return PLACEHOLDER_COMMAND;
    }
}
