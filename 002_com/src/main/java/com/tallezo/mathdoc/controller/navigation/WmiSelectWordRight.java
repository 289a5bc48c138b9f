package com.tallezo.mathdoc.controller.navigation;

/**
 * A {@link com.tallezo.mathdoc.controller.navigation.WmiMoveWordRight} factory object used for 
 * creating commands for shifting the caret0 point to the right, and causes editing caret0 end-point shifts.
 *
 */
public class WmiSelectWordRight extends WmiMoveWordRight
{
    /**
     * The name of the command for selecting words to the right.
     */
    public static final String COMMAND_NAME = "select.word.right";

    /**
     * Constructor for WmiSelectWordRight.
     */
    public WmiSelectWordRight()
    {
        // Registers under COMMAND_NAME. The word-right movement itself comes from
        // WmiMoveWordRight.
        super( COMMAND_NAME );
    }

    /**
     * @return true
     */
    public boolean isSelectionCommand()
    {
        // Flags the inherited word-right move as one that selects.
        return true;
    }
}
