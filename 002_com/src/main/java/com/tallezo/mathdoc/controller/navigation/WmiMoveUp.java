package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

/**
 * This class implements a command which moves the caret up one row.
 */
public class WmiMoveUp extends WmiNavigationCommand {

    public WmiMoveUp() {
        super("move.up");
    }
    
    protected WmiMoveUp(String name){
        super(name);
    }

    /**
     * Updates the position marker to one row up.
     */
    public boolean updatePosition(WmiViewNavigator navigator) throws WmiNoReadAccessException {
        // The argument -1 asks for the previous row. A false result makes the inherited doCommand
        // beep.
        return navigator.updateRow(-1);
    }

    /**
     * Up moves leave the saved horizontal position untouched, so doCommand skips
     * saveLastHorizontalPosition.
     */
    protected boolean shouldSaveHorizontalPosition() {
        return false;
    }
}
