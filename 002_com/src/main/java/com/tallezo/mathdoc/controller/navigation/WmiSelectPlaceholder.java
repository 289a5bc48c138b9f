package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.WmiParagraphModel;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.view.WmiView;

/**
 * The base class for selecting placeholders.  This class searches for 2 types of placeholders:
 * <ul>
 *   <li>any <code>%?</code> string in a text model.</li>
 *   <li>any model whose <code>placeholder</code> attribute is set to <code>true</code></li>
 * </ul>
 * 
 */

public abstract class WmiSelectPlaceholder extends WmiSearchAndSelect
{

    /**
     * Two characters long. The match length stored in searchForPercentQuestionMarkPlaceholder
     * depends on this.
     */
    public static final String EMPTY_PLACEHOLDER = "%?";
    
    protected WmiSelectPlaceholder( String commandName )
    {
        super( commandName );
    }




    /**
     * True searches forwards and false searches backwards. Both search methods use it for
     * direction.
     */
    protected abstract boolean scanForwards();
    
    /**
     * This method searches from the current view for a placeholder.  This method should not
     * be used unless one wants to search for a placeholder regardless of the type.  To search
     * for a specific type of placeholder, see the 
     * {@link com.tallezo.mathdoc.controller.navigation.WmiSelectNextPlaceholder} and the
     * {@link com.tallezo.mathdoc.controller.navigation.WmiSelectPreviousPlaceholder} classes.
     * @param startView the view the search starts from.
     * @param viewOffset the offset within the start view.
     * @param selection receives the selection information of the match.
     * @throws WmiNoReadAccessException
     */
    protected WmiModel searchForSelection( WmiView startView, int viewOffset, int[] selection ) throws WmiNoReadAccessException
    {
        // first try to find a "%?" placeholder
        WmiModel selectedModel = searchForPercentQuestionMarkPlaceholder( startView, viewOffset, selection );
        
        // if there are no "%?" placeholders, check for an empty placeholder.
        if ( selectedModel == null )
        {
            // Placeholder-attribute models are searched only when no "%?" text was found among the
            // siblings.
            selectedModel = searchForStylePlaceholder( startView, viewOffset, selection );
        }
        
        return selectedModel;
    }
    
    /**
     * A search method used to find exemplar strings in the siblings of the model
     * of the view provided.  If the exemplar string is found, then the matches array will hold
     * the starting index of the first match and the length of the exemplar.
     */
    protected WmiTextModel searchForPercentQuestionMarkPlaceholder( WmiView textViewToSearch, int lastViewPos, int[] matches ) throws WmiNoReadAccessException
    {
        WmiTextModel tm = null;
        WmiModel currentModel = textViewToSearch.getModel();
        boolean searchForward = scanForwards();

        int searchStep = searchForward ? 1 : -1;
        // The parent must be a composite model. A model with no parent yields null without any
        // search.
        WmiCompositeModel parent = (WmiCompositeModel) currentModel.getParent();
        if ( parent != null )
        {
            // The search visits only the children of this parent, in traversal order. It never
            // climbs higher.
            int currentModelPosition = parent.indexOfInTraversalOrder( currentModel );
            int parentSize = parent.getChildCount();

            do 
            {
                if ( currentModel instanceof WmiTextModel )
                {
                    tm = (WmiTextModel) currentModel;
                    String content = tm.getText();
                    int startIndex = -1;
                    startIndex = searchAndUpdateCurrentPosition( content, lastViewPos, searchForward );
                    // we checked this version of the content, 
                    // and we think the search results are within 2 characters of where we found it,
                    // which means we are in the View we just changed
                    if ( isInOffsetRange( startIndex, lastViewPos, searchForward ) )
                    {
                        // A match within 2 characters of the start position is treated as the one
                        // at the caret, so the search is repeated. Backwards it moves 3 to the
                        // left. For example, caret 10 with a match at 9 retries from 7. Forwards
                        // the offset is unchanged.
                        lastViewPos = lastViewPos + ( searchForward ? 0 : -3 );
                        startIndex = searchAndUpdateCurrentPosition( content, lastViewPos, searchForward );
                    }
                    if ( startIndex > -1 )
                    {
                        // we found one!
                        matches[0] = startIndex;
                        // The length of "%?".
                        matches[1] = 2;
                    }
                    else
                    {
                        // we did not find a text replacement using the percent question
                        // exemplar.
                        tm = null;
                    }
                }
        
                // No match in this model, so step to the next sibling and reset the start position
                // for it.
                if ( tm == null )
                {
                    // need to go traverse
                    currentModelPosition += searchStep;
                    currentModel = parent.getChildInTraversalOrder( currentModelPosition );
                    if ( !searchForward )
                    {
                        if ( currentModel instanceof WmiTextModel )
                        {
                            // Backwards searches start from the end of the text, so a "%?" ending
                            // exactly at the end is still found.
                            lastViewPos = ( (WmiTextModel) currentModel).getText().length();
                        }
                    }
                    else
                    {
                        // Forward searches start from the beginning of each new sibling.
                        lastViewPos = 0;
                    }
                }
            }
            while ( tm == null && currentModelPosition >= 0 && currentModelPosition < parentSize );
        }
        return tm;
    }
    
    
    /**
     * Navigate for the next/previous "empty" placeholder.  A model with the "placeholder"
     * attribute set to "true" will be selected.
     * @param textViewToSearch
     * @param lastViewPos
     * @param matches selection information, should the caller need it.
     * @return the model to select, or <code>null</code> of no placeholder can be found.
     * @throws WmiNoReadAccessException
     */
    protected WmiModel searchForStylePlaceholder( WmiView textViewToSearch, int lastViewPos, int[] matches ) throws WmiNoReadAccessException
    {
        WmiModel currentModel = null;
        WmiModel targetForUpdatedModel = textViewToSearch.getModel();
        // This search is limited to the enclosing paragraph. Without one, the result is null.
        WmiCompositeModel paragraph = WmiModelUtil.findAncestorOfClass( targetForUpdatedModel, WmiParagraphModel.class );
        if ( paragraph != null )
        {
            WmiModel match = null;
            if ( scanForwards() )
            {
                match = WmiModelUtil.findNextTraversalOrderedModel( paragraph, targetForUpdatedModel, "placeholder", "true" );
            }
            else
            {
                match = WmiModelUtil.findPreviousTraversalOrderedModel( paragraph, targetForUpdatedModel, "placeholder", "true" );
            }
            // A text match selects its whole string. A composite match selects the model with a
            // zero-length range. Any other model type gives null and leaves matches unchanged.
            if ( match instanceof WmiTextModel )
            {
                // TODO: what about the character range for this one?
                //       setting it to be the whole string!
                currentModel = (WmiTextModel) match;
                matches[0] = 0;
                matches[1] = ((WmiTextModel) currentModel).getText().length();
            }
            else if ( match instanceof WmiCompositeModel )
            {
                currentModel = (WmiCompositeModel) match;
                matches[0] = 0;
                matches[1] = 0;
            }
        }
        return currentModel;
    }
    
    /**
     * Inclusive window of three offsets. For position 5 this is 5 to 7 forwards, or 3 to 5
     * backwards.
     */
    private boolean isInOffsetRange( int foundIndex, int lastViewPos, boolean searchForward )
    {
        int minRange = lastViewPos;
        int maxRange = lastViewPos + 2;
        if ( !searchForward )
        {
            minRange = lastViewPos - 2;
            maxRange = lastViewPos;
        }
        return foundIndex >= minRange && foundIndex <= maxRange;
    }
    /**
     * Returns -1 when there is no match. This includes a forward start at or past the end and a
     * negative backward start.
     */
    private int searchAndUpdateCurrentPosition( String content, int lastViewPos, boolean searchForward )
    {
        int startIndex = -1;
        if ( searchForward )
        {
            startIndex = content.indexOf( EMPTY_PLACEHOLDER, lastViewPos );
        }
        else
        {
            startIndex = content.lastIndexOf( EMPTY_PLACEHOLDER, lastViewPos ); 
        }
        return startIndex;
    }

}
