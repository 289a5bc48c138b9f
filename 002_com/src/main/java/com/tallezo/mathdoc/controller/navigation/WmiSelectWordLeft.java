package com.tallezo.mathdoc.controller.navigation;

/**
 * A {@link com.tallezo.mathdoc.controller.navigation.WmiMoveWordLeft} factory object used for 
 * creating commands for shifting the caret0 point to the left, and causes editing caret0 end-point shifts.
 *
 */
public class WmiSelectWordLeft extends WmiMoveWordLeft {

    /**
     * The name of the command for selecting words to the left.
     */
    public static final String COMMAND_NAME = "select.word.left";

    /**
     * Constructor for WmiSelectWordLeft.
     */
    public WmiSelectWordLeft()
    {
        // Registers under COMMAND_NAME. The word-left movement itself comes from WmiMoveWordLeft.
        super( COMMAND_NAME );
    }

    /**
     * @return true
     */
    public boolean isSelectionCommand()
    {
        // Flags the inherited word-left move as one that selects.
        return true;
    }
}
