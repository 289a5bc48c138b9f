/*
 * Reuses paragraph-start movement under the command name "select.paragraph.start" and reports
 * itself as a selection command, not a plain move.
 */
package com.tallezo.mathdoc.controller.navigation;

public class WmiSelectParagraphStart extends WmiMoveParagraphStart {

    /**
     * Constructor for WmiSelectParagraphStart.
     */
    public WmiSelectParagraphStart( )
    {
        super( "select.paragraph.start" );
    }

    /**
     * @return true
     */
    public boolean isSelectionCommand()
    {
        return true;
    }


}
