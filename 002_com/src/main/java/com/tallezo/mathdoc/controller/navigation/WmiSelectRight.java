package com.tallezo.mathdoc.controller.navigation;

/**
 * A {@link com.tallezo.mathdoc.controller.navigation.WmiMoveRight} 
 * factory object used for creating 
 * commands for shifting the caret0 point to the right, and causes editing caret0 end-point shifts.
 */
public class WmiSelectRight extends WmiMoveRight
{
    /**
     * Constructor for WmiSelectRight.
     */
    public WmiSelectRight()
    {
        // Moves right as WmiMoveRight does. isSelectionCommand below flags the move as one that
        // selects.
        super("select.right");
    }

    /**
     * @return true
     */
    public boolean isSelectionCommand()
    {
        return true;
    }

}
