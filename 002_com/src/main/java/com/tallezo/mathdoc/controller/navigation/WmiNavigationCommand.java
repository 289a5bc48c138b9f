package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiTextView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

/**
 * This is the abstract class that defines the behaviour required for caret
 * navigation.  Each sub-class must implement the <code>updatePosition()</code>
 * method, which is used to relocate the caret, and optionally may implement
 * the <code>isSelectionCommand</code> to indicate a subsequent caret navigation
 * command should extend the current selection.  In addition, sub-classes
 * may also elect not to save horizontal position information by overriding
 * the <code>shouldSaveHorizontalPosition</code> method.
 */
public abstract class WmiNavigationCommand extends WmiCommand {
    private static final String RESOURCE_LOCATION = "com.tallezo.mathdoc.controller.navigation.resources.Navigation";

    // prevents the command from repeating itself more than once in a row
    private boolean justRepeated = false;

    protected WmiNavigationCommand(String name) {
        super(name);
    }

    /**
     * Returns the location of the navigation resources.
     */
    protected String getResourcePath() {
        return RESOURCE_LOCATION;
    }

    /**
     * Moves the position marker using <code>updatePosition</code>, repeating the
     * command once when the move had no visible effect, and beeps if no move was possible.
     */
    public void doCommand(ActionEvent e) throws WmiNoReadAccessException {
        WmiMathDocumentView docView = this.getDocumentView(e);
        boolean success = false;
        WmiPositionedView view = null;
        int startOffset = 0;
        if (docView != null) {
            WmiPositionMarker marker = docView.getPositionMarker();
            if (marker != null) {
                view = marker.getView();
                startOffset = marker.getOffset();
            }
        }
        if (view != null) {
            WmiPositionedView startingView = view;
            // The navigator starts from the marker's current view and offset. The selection flag
            // tells it to extend the selection rather than move a bare caret.
            WmiViewNavigator navigator = new WmiViewNavigator(view, startOffset, this.isSelectionCommand()); // determine new view required
            if (this.updatePosition(navigator)) {
                success = true;
                // Caret or highlighter bounds are captured before updateMarker applies the move. A
                // move whose bounds come out equal had no visible effect and may trigger a repeat.
                Rectangle oldBounds = null;
                boolean oldValid = false;
                // initialize bounds and determine situations when the command repeats
                if (this.isSelectionCommand()) {
                    WmiSelection current = docView.getSelection();
                    if (current != null) {
                        oldBounds = current.getSelectionHighlighter().getBounds();
                        oldValid = current.isValid();
                    }
                }
                else {
                    WmiCaret current = docView.getCaret();
                    oldBounds = (current != null) ? current.getBounds() : null;
                }
                navigator.updateMarker(); // reset the position over the new current view
                WmiPositionMarker curMarker = docView.getPositionMarker();
                WmiPositionedView curView = curMarker.getView();
                int offset = curMarker.getOffset();
                // repeat the command
                if(!justRepeated){
                    boolean suppressRepeat = false;
                    boolean allNotValid = false;
                    Rectangle newBounds = null;
                    if (this.isSelectionCommand()) {
                        boolean valid = false;
                        WmiSelection newSel = docView.getSelection();
                        if (newSel != null) {
                            newBounds = newSel.getSelectionHighlighter().getBounds();
                            valid = newSel.isValid();
                        }
                        // No repeat when a highlighter appears from nothing with changed validity,
                        // or when the highlighter disappears.
                        if ((oldValid != valid && oldBounds == null && newBounds != null) || (newBounds == null && oldBounds != null)) {
                            suppressRepeat = true;
                        }
                        else if (!oldValid && !valid) {
                            allNotValid = true;
                        }
                            
                    }
                    else {
                        WmiCaret newCaret = docView.getCaret();
                        newBounds = (newCaret != null) ? newCaret.getBounds() : null;
                    }
                    if((!suppressRepeat && (allNotValid || this.isRepeatNecessary(navigator, oldBounds, newBounds, startingView, curView, startOffset, offset, this.isSelectionCommand())))){
                        justRepeated = true;
                        this.addQueueableCommand(this.getName());
                        // The navigator's reference view is used as the event source, so the
                        // repeated step starts from the new position.
                        this.actionPerformed(new ActionEvent(navigator.getReferenceView(), e.getID(), e.getActionCommand()));
                    }
                }
                else{
                    justRepeated = false;
                }
            }
            else {
                success = false;
            }
        }
        else {
            success = false;
        }
        // remember the horizontal position, or signal that nothing moved
        if (success) {
            if (this.shouldSaveHorizontalPosition()) {
                docView.saveLastHorizontalPosition();
            }
        }
        else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Returns a boolean value indicating if this command should remember
     * the horizontal location after moving the caret.  This defaults
     * to true but may be overridden.
     *
     * @return <code>true</code> if horizontal location should be saved,
     *         <code>false</code> otherwise.
     */
    protected boolean shouldSaveHorizontalPosition() {
        return true;
    }

    private boolean isRepeatNecessary(WmiViewNavigator navigator, Rectangle oldBounds, Rectangle newBounds, WmiView oldView, WmiView newView, int oldOffset, int newOffset, boolean isSelection) throws WmiNoReadAccessException {
        // A repeat needs three things: the navigator must allow it, both bounds must be known, and
        // they must be equal. The null checks are evaluated before equals.
        return (navigator.viewRepeatable() & (oldBounds != null && newBounds != null)) && (newBounds.equals(oldBounds));
    }

    /**
     * Default implementation. For these commands enabled if the view
     * is not null.
     */
    public boolean isEnabled(WmiView view) {
        return (view != null);
    }

    /**
     * Determines if the baselines of our views match.
     * @param firstView WmiView to compare against
     * @param secondView WmiView to compare with
     * @return <code>true</code> if the baselines of the views match,
     * <code>false</code> otherwise.
     */
    protected boolean baselineMatch(WmiPositionedView firstView, WmiPositionedView secondView) {
        // The comparison runs between the last leaf of the first view and the first leaf of the
        // second. Only text leaves can match. Example: absolute y 100 with baseline 12 matches
        // absolute y 98 with baseline 14, since both give 112.
        boolean match = false;
        //drill down to the last view of the top level view
        while (firstView instanceof WmiCompositeView) {
            firstView = (WmiPositionedView) ((WmiCompositeView) firstView).getChild(((WmiCompositeView) firstView).getChildCount() - 1);
        }
        //drill down to the first view of the bottom level view
        while (secondView instanceof WmiCompositeView) {
            secondView = (WmiPositionedView) ((WmiCompositeView) secondView).getChild(0);
        }       
        if (firstView instanceof WmiTextView && secondView instanceof WmiTextView) {
            if (this.isSelectionCommand()) {
                //when selecting, the baselines are treated as matching.
                match = true;
            }
            else {
                //find any XY offsets of the views
                Point firstViewOffset = WmiViewUtil.getAbsoluteOffset(firstView);
                Point secondViewOffset = WmiViewUtil.getAbsoluteOffset(secondView);
                if (firstViewOffset != null && secondViewOffset != null) {
                    //compare the baselines
                    match = ((firstViewOffset.y+(((WmiTextView)firstView).getAdjustedBaseline())) == (secondViewOffset.y+((WmiTextView)secondView).getAdjustedBaseline()));
                }
            }
        }
        return match;
    }

    /**
     * Updates the position to be used by the caret/selection.  This
     * is called by WmiNavigationCommand's doCommand to perform the move.
     *
     * @param navigator the navigator holding the current view and offset.
     * @return <code>true</code> if the position was updated.
     */
    public abstract boolean updatePosition(WmiViewNavigator navigator) throws WmiNoReadAccessException;

    /**
     * Default value for this method is <code>false</code>.  Sub-classes
     * should override it to return <code>true</code> if two successive
     * invocations of the command should extend the current selection.
     *
     * @return <code>true</code> if the command should extend current
     *         selection, <code>false</code> otherwise.
     */
    public boolean isSelectionCommand() {
        return false;
    }
}
