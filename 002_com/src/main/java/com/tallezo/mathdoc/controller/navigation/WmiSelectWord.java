/*
 * Selects the word around the caret: doCommand builds a WmiViewNavigator at the position marker's
 * view and offset, hands it to updatePosition, and beeps when that reports failure. Math content
 * and container views are selected whole. In a text view the code scans outward from the offset to
 * the nearest word delimiters, builds start and end view paths, and asks the view factory to
 * create the selection. A highlight no wider than one pixel is replaced by a caret at the word
 * start.
 */
package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.controller.WmiViewFactory;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.view.WmiContainerView;
import com.tallezo.mathdoc.view.WmiHighlightPainter;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiTextView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewPath;
import com.tallezo.util.StringTools;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

public class WmiSelectWord extends WmiNavigationCommand
{
    public WmiSelectWord()
    {
        super("select.word");
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException
    {
        WmiView currentView = getView(e);
        if (currentView != null)
        {
            WmiMathDocumentView docView = currentView.getDocumentView();
            WmiPositionMarker posMarker = docView.getPositionMarker();
            if (posMarker != null)
            {
                WmiPositionedView startView = posMarker.getView();
                int startViewOffset = posMarker.getOffset();
                // The navigator is built in selection mode because isSelectionCommand always
                // returns true here.
                WmiViewNavigator nav = new WmiViewNavigator(startView, startViewOffset, isSelectionCommand());
                if (!updatePosition(nav))
                {
                    // The beep is the only feedback, for example when the caret sits in a non-text
                    // view that is neither a container nor inside math.
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        }
    }

    public boolean updatePosition( WmiViewNavigator posNavigator ) throws WmiNoReadAccessException
    {
        boolean updated = false;
        int viewOffset;
        WmiView currentView = posNavigator.getReferenceView();
        
        WmiModel currentModel = currentView.getModel();
        WmiModel mathBlock = WmiModelUtil.findAncestorOfTag( currentModel, WmiModelTag.MATH );
        WmiView paragraphView = currentView;
        // Math content and container views are selected as a whole rather than split at word
        // delimiters.
        if ( mathBlock != null || paragraphView instanceof WmiContainerView )
        {			
            posNavigator.select( currentView );
            updated = true;
        }
        else
        {
            String viewContent = "";
            int start = -1;
            int end = -1;
            // Only text views are scanned; any other view leaves updated false, which makes
            // doCommand beep.
            if ( currentView instanceof WmiTextView )
            {
                viewContent = ((WmiTextView) currentView).getText();
                viewOffset = posNavigator.getViewOffset();
                start = viewOffset;
                end = viewOffset;
                
                int contentLength = viewContent.length();
                // The first scan walks left from the offset and stops one past the first
                // delimiter, so the delimiter is excluded. For "foo bar" at offset 5, indexes 5
                // and 4 are letters and index 3 is a space, so start becomes 4. At offset equal to
                // the length the loop is skipped.
                if ( contentLength > 0 )
                {
                    // search backwards for word delimiter
                    while ( start >= 0 && start < contentLength )
                    {
                        char currentChar = viewContent.charAt( start );
                        if ( StringTools.isWordDelimiter( currentChar ) )
                        {
                            start++;
                            break;
                        }
                        start--;
                    }
                    
                    // Running off the left edge without a delimiter means the word begins the
                    // text.
                    if ( start < 0 )
                    {
                        start = 0;
                    }
                    // start equals the length when the caret is at the end or the character under
                    // it is a trailing delimiter, so the scan restarts left of the caret. For "ab
                    // " at offset 2, the first scan gives 3, the rescan reaches -1 and is clamped
                    // to 0, choosing "ab".
                    if ( start == contentLength )
                    {
                        // this is a word delimiter if it is under the cursor
                        start = viewOffset - 1;
                        // search backwards for word delimiter
                        while ( start >= 0 )
                        {
                            char currentChar = viewContent.charAt( start );
                            if ( StringTools.isWordDelimiter( currentChar ) )
                            {
                                start = start + 1;
                                break;
                            }
                            start = start - 1;
                        }
                        if ( start < 0 )
                        {
                            start = 0;
                        }
                    }
                    // Walks right to the first delimiter or the end; end is exclusive, so "foo
                    // bar" from start 4 stops at 7, covering "bar".
                    end = start;
                    while ( end < contentLength )
                    {
                        char currentChar = viewContent.charAt( end );
                        if ( StringTools.isWordDelimiter( currentChar ) )
                        {
                            // we found the end.
                            break;
                        }
                        end++;
                    }
                }
                // Each path names the text view plus a character offset; with empty text, start
                // and end both stay at the caret offset.
                WmiViewPath startPath = new WmiViewPath( currentView );
                if ( start >= 0 )
                {
                    startPath.push( start );
                }
                WmiViewPath endPath = new WmiViewPath( currentView );
                if ( end >= 0 )
                {
                    endPath.push( end );
                }
                WmiMathDocumentView docView = currentView.getDocumentView();
                WmiViewFactory viewFactory = docView != null ? docView.getViewFactory() : null;
                if ( viewFactory != null )
                {
                    viewFactory.createSelection( startPath, endPath );
                }
                WmiMathDocumentModel docModel = (WmiMathDocumentModel) docView.getModel();
                try 
                {
                    // The document model is read-locked while the highlighter's bounds are read,
                    // and the finally block releases the lock even if that throws.
                    WmiModelLock.readLock( docModel, true );
                    
                    WmiHighlightPainter selector = docView.getSelection().getSelectionHighlighter();
                    Rectangle bounds = null;
                    if ( selector != null )
                    {
                        // a highlight no wider than one pixel means no word was selected
                        bounds = selector.getBounds();
                        if ( bounds == null || bounds.width <= 1 )
                        {
                            // place the caret instead of keeping the selection
                            docView.setSelection( null );
                            WmiPositionedView posView = (WmiPositionedView) currentView;
                            posView.setPositionMarker( start );
                        }
                    }
                    // The command counts as done whether a word was highlighted or only the caret
                    // was moved.
                    updated = true;
                }
                finally
                {
                    WmiModelLock.readUnlock( docModel );
                }
            }
        }
        return updated;
    }
 
    
    public boolean isSelectionCommand()
    {
        return true;
    }

}
