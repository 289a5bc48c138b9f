/*
 * Reuses paragraph-end movement under the command name "select.paragraph.end" and flags it as a
 * selection command.
 */
package com.tallezo.mathdoc.controller.navigation;

public class WmiSelectParagraphEnd extends WmiMoveParagraphEnd {

    /**
     * Constructor for WmiSelectParagraphEnd.
     */
    public WmiSelectParagraphEnd( )
    {
        super( "select.paragraph.end" );
    }

    /**
     * @return true
     */
    public boolean isSelectionCommand()
    {
        return true;
    }


}
