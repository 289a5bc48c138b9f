/*
 * Keeps a view's child views in a growable array and rebuilds that array from the composite model
 * on each update. Where a model is still observed only by its existing child view, that view is
 * reused. Children occupy the slots from baseIndex up to length, so splitView can hand leading
 * children to a clone and hide them here by advancing baseIndex instead of copying the rest.
 * layoutView lays out invalid children before its own layout, draw paints children inside a pushed
 * offset, and the point lookups pick the containing or nearest navigable child. release tears down
 * the children and drops the array.
 */
package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.controller.WmiViewFactory;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelObserver;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

public class WmiArrayCompositeView extends WmiGenericView implements
        WmiCompositeView, WmiPositionedView {
    /**
     * Capacity multiplier used by ensureCapacity when the array must grow.
     */
    private static final float GROWTH_FACTOR = 1.5f;
    private static final int DEFAULT_INDENT = 2;
    /**
     * Search types are bit flags, so SEARCH_BOTH is 1 | 2 = 3; getChildError compares against each
     * value exactly.
     */
    protected static final int SEARCH_VERTICAL = 1;
    protected static final int SEARCH_HORIZONTAL = 2;
    protected static final int SEARCH_BOTH = (SEARCH_HORIZONTAL | SEARCH_VERTICAL);
    /**
     * Slots from baseIndex to length hold children, and null entries can appear there until
     * updateView compacts them; slots at or after length are spare capacity.
     */
    protected WmiView[] children = new WmiView[0];
    /**
     * Absolute end of the used slots, counted from index 0 of children, not from baseIndex.
     */
    protected int length = 0;
    /**
     * Number of leading slots hidden after splitView; the index arguments of getChild, insertView
     * and replaceChild, and the result of indexOf, are relative to it.
     */
    private int baseIndex = 0;

    public WmiArrayCompositeView(WmiModel model,
            WmiMathDocumentView documentView) {
        super(model, documentView);
    }

    public WmiArrayCompositeView(WmiModel model,
            WmiMathDocumentView documentView, WmiCompositeView parent) {
        super(model, documentView, parent);
    }

    /**
     * Stores at the absolute slot length, so appended views land after any hidden leading slots; a
     * null view is stored without a parent being set.
     */
    public void appendView(WmiView view) {
        this.ensureCapacity(this.length + 1);
        this.children[this.length++] = view;
        if (view != null) {
            view.setParentView(this);
        }
    }

    /**
     * index is an absolute slot, not offset by baseIndex. The method builds an array one shorter
     * than the current capacity and copies every other slot into it, so spare capacity also
     * shrinks by one; for example, capacity 5, length 3 and index 1 give [c0, c2, spare, spare].
     */
    public void removeChild(int index) {
        WmiView[] tmp = new WmiView[this.children.length - 1];

        int newIndex = 0;
        for (int i = 0; i < this.children.length; i++) {
            if(i != index) {
                tmp[newIndex++] = this.children[i];
            }
        }

        this.length--;
        this.children = tmp;
    }

    public void insertView(WmiView view, int index) {
        // Inserting at or beyond the end falls back to appendView. Otherwise the tail from
        // offsetIndex to length shifts right by one; for example, length 3, baseIndex 0 and index
        // 1 move slots 1 and 2 to slots 2 and 3.
        int offsetIndex = index + this.baseIndex;
        if (offsetIndex < this.length) {
            this.ensureCapacity(this.length + 1);
            System.arraycopy(this.children, offsetIndex, this.children,
                    offsetIndex + 1, this.length - offsetIndex);
            this.length++;
            this.children[offsetIndex] = view;
            view.setParentView(this);
        } else {
            this.appendView(view);
        }
    }

    /**
     * insertionPoint is used as an absolute slot without baseIndex. Room is made first, the
     * existing tail moves right by viewsLength, and only then are the first viewsLength entries of
     * views copied in; each of those views must be non-null because its parent is set.
     */
    public void insertViews(WmiView[] views, int viewsLength, int insertionPoint) {
        this.ensureCapacity(this.length + viewsLength);

        if (this.length > insertionPoint) {
            System.arraycopy(this.children, insertionPoint, this.children,
                    insertionPoint + viewsLength, this.length - insertionPoint);
        }

        for (int i = 0; i < viewsLength; i++) {
            views[i].setParentView(this);
        }

        System.arraycopy(views, 0, this.children, insertionPoint, viewsLength);
        this.length += viewsLength;
    }

    public int indexOf(WmiView view) {
        int index = -1;

        // Scans by identity from baseIndex to the array's capacity. The result is relative to
        // baseIndex; when nothing matches it is -1 minus baseIndex, which equals -1 only while
        // baseIndex is 0.
        if (this.children != null) {
            for (int i = this.baseIndex; i < this.children.length; i++) {
                if (this.children[i] == view) {
                    index = i;
                    break;
                }
            }
        }

        return index - this.baseIndex;
    }

    public WmiView getChild(int index) {
        index += this.baseIndex;
        WmiView child = null;

        // Indices that fall below baseIndex or beyond the array's capacity give null instead of
        // throwing.
        if (this.children != null && index >= this.baseIndex
                && index < this.children.length) {
            child = this.children[index];
        }

        return child;
    }

    public int getChildCount() {
        return (this.length - this.baseIndex);
    }

    /**
     * Overwrites the slot without setting the new view's parent or releasing the old view.
     */
    public void replaceChild(WmiView view, int index) {
        index += this.baseIndex;
        this.children[index] = view;
    }

    public void layoutView() throws WmiNoReadAccessException {
        // validateChildren must come first: it lays out only children whose layout is invalid, so
        // super.layoutView runs with every child already laid out.
        this.validateChildren();
        super.layoutView();
    }

    public void updateView() throws WmiNoReadAccessException {
        try {
            WmiModel model = this.getModel();
            if (model instanceof WmiCompositeModel) {
                WmiCompositeModel cmodel = (WmiCompositeModel) model;
                // An empty view is built from scratch, a one-to-one single child is checked in
                // place, and anything else goes through the reuse pass in compoundUpdate.
                if (this.length == 0) {
                    this.initializeView(cmodel);
                } else if (cmodel.getChildCount() == 1 && this.length == 1) {
                    this.singleChildUpdate(cmodel);
                } else {
                    this.compoundUpdate(cmodel);
                }

                // Finally, remove any views that were left as null.
                int i = 0;
                // Compacts null slots by shifting the tail left and shrinking length, advancing i
                // only past non-null slots so runs of nulls are handled; for example, [A, null, B]
                // with length 3 becomes [A, B, B] with length 2, and the last slot becomes spare
                // capacity.
                while (i < this.length) {
                    if (this.children[i] == null) {
                        if (i < (this.length - 1)) {
                            System.arraycopy(this.children, i+1, this.children, 
                                    i, this.length - i - 1);
                        }
                        this.length--;
                        
                    }
                    else {
                        ++i;
                    }
                }
            }
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        }
        // Runs even when the model could not be read, after the error has been logged.
        super.updateView();
    }

    /**
     * Tests whether exactly one view of the given document view observes
     * the given model.
     *
     * @param m          the model to test
     */
    public static boolean hasUniqueViewObserver(WmiModel m,
            WmiMathDocumentView view) {
        // Walks the model's observer chain through getNextObserver and counts only observers that
        // are views of the given document view; a null model or an empty chain gives a count of 0
        // and so returns false.
        WmiModelObserver observer = null;
        int count = 0;

        if (m != null) {
            observer = m.getObserver();
            while (observer != null) {
                if (observer instanceof WmiView) {
                    WmiView wview = (WmiView) observer;
                    if (wview.getDocumentView() == view) {
                        count++;
                    }
                }
                observer = observer.getNextObserver();
            }
        }

        return (count == 1);
    }

    public String debugPrint(int indent) throws WmiNoReadAccessException {
        StringBuffer buffer = new StringBuffer();
        String type = this.getDebugName();
        buffer.append("\n"); //$NON-NLS-1$
        buffer.append(createIndent(indent));
        buffer.append("<"); //$NON-NLS-1$
        buffer.append(type);
        buffer.append(" x = "); //$NON-NLS-1$
        buffer.append(this.getHorizontalOffset());
        buffer.append(" y = "); //$NON-NLS-1$
        buffer.append(this.getVerticalOffset());
        buffer.append(" width = "); //$NON-NLS-1$
        buffer.append(this.width);
        buffer.append(" height = "); //$NON-NLS-1$
        buffer.append(this.height);

        // The tag is self-closing only when length is 0. Children print from baseIndex, null slots
        // appear as <NULL/>, and each nesting level is indented two more.
        if (this.length == 0) {
            buffer.append("/>"); //$NON-NLS-1$
        } else {
            buffer.append(">"); //$NON-NLS-1$

            WmiView child = null;
            for (int i = this.baseIndex; i < this.length; i++) {
                child = this.children[i];
                if (child != null) {
                    buffer.append(child.debugPrint(indent + 2));
                } else {
                    buffer.append("<NULL/>"); //$NON-NLS-1$
                }
            }

            buffer.append("\n"); //$NON-NLS-1$
            buffer.append(createIndent(indent));
            buffer.append("</"); //$NON-NLS-1$
            buffer.append(type);
            buffer.append(">"); //$NON-NLS-1$
        }
        return buffer.toString();
    }

    public WmiView copyView() {
        // super.copyView supplies the copy. Its array is then replaced by deep copies of the slots
        // from baseIndex to length, packed from index 0 and reparented to the copy, before its
        // navigation links are rebuilt.
        WmiView view = super.copyView();
        WmiArrayCompositeView copy = (WmiArrayCompositeView) view;
        int len = this.length - this.baseIndex;
        copy.children = new WmiView[len];
        for (int i = 0; i < len; i++) {
            WmiView child = this.children[i + this.baseIndex];
            copy.children[i] = child.copyView();
            copy.children[i].setParentView(copy);
        }
        copy.length = len;
        copy.addNavigationLinks();
        return view;
    }

    /**
     * Splits off the first amount children into a clone of this view. This
     * view drops those children and the following amount2 children by
     * advancing its base index, so it keeps sharing its children array.
     *
     * Every child view moved to the clone gets the clone as its parent.
     */
    public WmiView splitView(int amount, int amount2) {
        WmiArrayCompositeView clone = null;

        try {
            clone = (WmiArrayCompositeView) this.clone();
        } catch (CloneNotSupportedException e) {
            WmiErrorLog.log(e);
        }

        // Example: with baseIndex 0, amount 2, amount2 1 and children [A, B, C, D] with length 4,
        // the clone gets [A, B], slots 0 to 2 here are nulled, baseIndex becomes 3, and
        // getChildCount here returns 1 for D.
        WmiView[] parentChildren = new WmiView[amount];
        System.arraycopy(this.children, this.baseIndex, parentChildren, 0,
                amount);
        Arrays.fill(this.children, this.baseIndex, (this.baseIndex + amount
                + amount2), null);
        this.baseIndex += (amount + amount2);

        clone.length = amount;
        clone.children = parentChildren;
        // The clone's locations and neighbors are cleared so it does not keep those copied from
        // this view.
        clone.locations = null;
        clone.neighbors = null;
        clone.baseIndex = 0;

        int i;
        WmiView child;
        for (i = 0; i < amount; i++) {
            child = clone.children[i];
            child.setParentView(clone);
        }

        // Both views are invalidated because each now holds a different set of children.
        this.markInvalid(1);
        clone.markInvalid(1);

        return clone;
    }

    public boolean mergeFragmentsOnUpdate() {
        return false;
    }

    public void draw(Graphics g, WmiRenderContext renderer, Rectangle repaintArea) {
        // Children draw relative to this view's offset, which is popped once they are done.
        renderer.push(this.getHorizontalOffset(), this.getVerticalOffset());
        this.drawChildren(g, renderer, repaintArea);
        renderer.pop();
    }

    /**
     * Draws in the children of this composite view
     *
     * @param g
     * @param renderer
     * @param repaintArea The area that needs to be redrawn
     */
    protected void drawChildren(Graphics g, WmiRenderContext renderer,
            Rectangle repaintArea) {
        if (this.children != null) {
            // If length exceeds the array, nothing is drawn at all instead of reading past the
            // end.
            if (this.length > this.children.length) {
                return;
            }
            WmiPositionedView child = null;
            // Walks absolute slots from 0, including those hidden by baseIndex, and calls
            // renderer.next for each slot even when it is null, so the renderer advances once per
            // slot. Each non-null child must be a WmiPositionedView for the cast.
            for (int i = 0; i < this.length; i++) {
                child = (WmiPositionedView) this.children[i];
                if (child != null) {
                    child.draw(g, renderer, repaintArea);
                }
                renderer.next();
            }
        }
    }

    public void drawStub(Graphics g, WmiRenderContext renderer,
            Rectangle repaintArea) {
    }

    public WmiPositionedView getChildView(Point point) {
        WmiPositionedView childView = null;
        WmiView child = null;
        Rectangle bounds = null;

        // Returns the first child in order whose bounds contain the point, or null when none do;
        // children that are not positioned views or that have no bounds are skipped.
        for (int i = 0; i < this.length; i++) {
            child = this.getChild(i);
            if (child instanceof WmiPositionedView) {
                bounds = ((WmiPositionedView) child).getBounds();
                if (bounds != null && bounds.contains(point)) {
                    childView = (WmiPositionedView) child;
                    break;
                }
            }
        }
        return childView;
    }

    public WmiPositionedView getNearestChildView(Point point) {
        return this.getNearestChildView(point, SEARCH_BOTH);
    }

    protected int getChildError(Point point, WmiPositionedView childView,
            int searchType, boolean[] offFlags) {
        // On each axis the error is the gap between the point and the nearer edge, or 0 when the
        // point lies within that span. offFlags[0] marks a child lying right of the point and
        // offFlags[1] one below it, each only for the search types covering that axis. Example:
        // bounds x 10, y 0, width 5, height 5 and point (2, 20) give xError 8 and yError 15, so
        // SEARCH_BOTH yields the squared distance 64 + 225 = 289 and SEARCH_HORIZONTAL yields 8.
        int error = 0;

        Rectangle bounds = childView.getBounds();
        int xError = 0;
        int yError = 0;

        if (bounds.x > point.x) {
            xError = bounds.x - point.x;
            if ((searchType == SEARCH_HORIZONTAL)
                    || (searchType == SEARCH_BOTH)) {
                offFlags[0] = true;
            }
        } else if (bounds.x + bounds.width < point.x) {
            xError = point.x - (bounds.x + bounds.width);
        }

        if (bounds.y > point.y) {
            yError = bounds.y - point.y;
            if ((searchType == SEARCH_VERTICAL)
                    || (searchType == SEARCH_BOTH)) {
                offFlags[1] = true;
            }
        } else if (bounds.y + bounds.height < point.y) {
            yError = point.y - (bounds.y + bounds.height);
        }

        if (searchType == SEARCH_BOTH) {
            error = xError * xError + yError * yError;
        } else if (searchType == SEARCH_HORIZONTAL) {
            error = Math.abs(xError);
        } else if (searchType == SEARCH_VERTICAL) {
            error = Math.abs(yError);
        }
        return error;
    }

    /*
     * Gets the nearest view to this point.
     */
    protected WmiPositionedView getNearestChildView(Point point, int searchType) {
        WmiPositionedView returnView = null;
        WmiPositionedView lastView = null;
        WmiView child = null;
        Rectangle bounds = null;

        // Starts at the largest int so the first measured child always becomes the candidate.
        int closestDistance = Integer.MAX_VALUE;

        for (int i = 0; i < this.length; i++) {
            child = this.getChild(i);

            // Only navigable positioned children with bounds take part: a child containing the
            // point wins at once, otherwise the smallest error from getChildError wins, and null
            // is returned if no child qualifies.
            if (child instanceof WmiPositionedView
                    && ((WmiPositionedView) child).isNavagableView()) {
                bounds = ((WmiPositionedView) child).getBounds();
                if (bounds != null) {
                    if (!bounds.contains(point)) {
                        boolean[] offFlags = new boolean[2];
                        // x and y
                        offFlags[1] = false; // vertical off
                        offFlags[0] = false; // horizontal off
                        int error = getChildError(point,
                                (WmiPositionedView) child, searchType, offFlags);

                        boolean horizontalOff = offFlags[0];
                        boolean verticalOff = offFlags[1];

                        if (error < closestDistance) {
                            closestDistance = error;
                            lastView = (WmiPositionedView) child;
                        }
                        // On a tie, prefer a child that does not lie past
                        // the point.
                        else if (error == closestDistance) {
                            if ((!horizontalOff && !verticalOff)
                                    || lastView == null) {
                                lastView = (WmiPositionedView) child;
                            }
                        }
                    } else {
                        // We're inside the actual bounds so return now.
                        returnView = (WmiPositionedView) child;
                        break;
                    }
                }
            }
        }

        if (returnView == null) {
            returnView = lastView;
        }

        return returnView;
    }

    protected void validateChildren() throws WmiNoReadAccessException {
        WmiView child = null;
        // Lays out only children whose layout is invalid and has each of those check for a
        // repaint; valid children are left untouched.
        for (int i = 0; i < this.length; i++) {
            child = this.getChild(i);

            if (child instanceof WmiPositionedView) {
                if (!child.isLayoutValid()) {
                    ((WmiPositionedView) child).layoutView();
                    ((WmiPositionedView) child).checkRepaint();
                }
            }
        }
    }

    public void resetPaintFlags() {
        super.resetPaintFlags();

        WmiView child;
        // Recurses only into children flagged for a checked or forced repaint, so unflagged
        // subtrees are not visited.
        for (int i = 0; i < this.length; i++) {
            child = this.getChild(i);

            if (child instanceof WmiPositionedView) {
                WmiPositionedView positionedChild = (WmiPositionedView) child;
                if (positionedChild.getCheckRepaint()
                        || positionedChild.getForceRepaint()) {
                    positionedChild.resetPaintFlags();
                }
            }
        }
    }

    protected void initializeView(WmiCompositeModel cmodel)
            throws WmiNoReadAccessException {
        // One slot per model child: a null or invisible model leaves its slot null for updateView
        // to compact. Without a view factory every slot stays null and the error is logged.
        this.length = cmodel.getChildCount();
        WmiView[] newChildren = new WmiView[this.length];
        WmiViewFactory fact = this.getViewFactory();

        if (fact != null) {
            for (int i = 0; i < this.length; i++) {
                WmiModel child = cmodel.getChild(i);
                if (child != null && child.isVisible()) {
                    newChildren[i] = fact.createView(cmodel.getChild(i), this);
                }
            }
        } else {
            WmiErrorLog.log(new Exception("Unable to locate view factory")); //$NON-NLS-1$
        }
        this.children = newChildren;
    }

    /**
     * Grows to 1.5 times the current capacity plus one, or straight to the requested capacity if
     * that is larger; for example, 4 slots needing 5 grow to 7, and an empty array needing 1 grows
     * to 1. Only the first length slots are copied.
     */
    protected void ensureCapacity(int capacity) {
        if (this.children == null) {
            this.children = new WmiView[capacity];
        } else if (this.children.length < capacity) {
            int len = (int) (GROWTH_FACTOR * this.children.length) + 1;
            if (len < capacity) {
                len = capacity;
            }

            WmiView[] newKids = new WmiView[len];
            System.arraycopy(this.children, 0, newKids, 0, this.length);
            this.children = newKids;
        }
    }

    private void singleChildUpdate(WmiCompositeModel cmodel)
            throws WmiNoReadAccessException {
        WmiModel child = cmodel.getChild(0);
        // A null slot is left alone and removed later by updateView.
        WmiView view = children[0];

        if (view == null) {
            return;
        }

        // If the assigned model is not visible, release the view.
        WmiModel viewModel = view.getModel();
        // The old view is released and its slot cleared; updateView then removes the null slot.
        if (viewModel != null && !viewModel.isVisible()) {
            view.release();
            children[0] = null;
            return;
        }

        // A new view is needed when the slot's view belongs to another model or the model is not
        // observed by exactly one view of this document. The new view is created before the old
        // one is released, and with no factory the old view is kept.
        if (viewModel != child
                || (!hasUniqueViewObserver(child, this.getDocumentView()))) {
            // Release the old view, add in the new one...
            WmiViewFactory fact = this.getViewFactory();
            if (fact != null) {
                children[0] = fact.createView(child, this);
                view.release();
            }
        }
    }

    private void compoundUpdate(WmiCompositeModel cmodel)
            throws WmiNoReadAccessException {
        WmiMathDocumentView docView = this.getDocumentView();
        int oldLength = this.length;
        int newLength = cmodel.getChildCount();
        WmiView[] newChildren = new WmiView[newLength];
        // resuedMap is a permutation of old slot indices. Entries before countReused are slots
        // already claimed and later entries are still searchable, so each old view is reused at
        // most once. Example: old views [A, B, C] and new models [c, a] claim C and then A,
        // leaving the map [2, 0, 1], so slot 1 (B) is released.
        int[] resuedMap = new int[oldLength];
        int countReused = 0;
        WmiView child = null;
        int originalIndex = 0;
        int currentIndex = 0;
        WmiModel childModel = null;

        WmiViewFactory fact = this.getViewFactory();

        for (int i = 0; i < oldLength; i++) {
            resuedMap[i] = i;
        }

        for (int i = 0; i < newLength; i++) {
            childModel = cmodel.getChild(i);
            if (childModel != null) {
                // Determine if we are reusing any views
                originalIndex = countReused;
                while (originalIndex < oldLength) {
                    currentIndex = resuedMap[originalIndex];
                    child = this.children[currentIndex];
                    if (child != null && child.getModel() == childModel
                            && hasUniqueViewObserver(childModel, docView)) {
                        newChildren[i] = child;
                        // The found index is swapped into position countReused so the unclaimed
                        // entries stay contiguous after it.
                        if (originalIndex != countReused) {
                            resuedMap[originalIndex] = resuedMap[countReused];
                            resuedMap[countReused] = currentIndex;
                        }
                        countReused++;
                        break;
                    }
                    originalIndex++;
                }

                // We should not try and create child view's for
                // children that are not visible.
                if (childModel.isVisible()) {
                    if (newChildren[i] == null && fact != null) {
                        newChildren[i] = fact.createView(childModel, this);
                    }
                } else {
                    // A reused view whose model is invisible is released here; because it was
                    // already counted as reused, the cleanup below does not release it again.
                    if (newChildren[i] != null) {
                        newChildren[i].release();
                        newChildren[i] = null;
                    }

                }
            }
        }

        // Clean up old views.
        Vector removedChildren = new Vector();
        // Old views that were never claimed are gathered here and released only after the new
        // array has replaced the old one.
        for (int i = countReused; i < oldLength; i++) {
            if (this.children[resuedMap[i]] != null) {
                removedChildren.add(this.children[resuedMap[i]]);
            }
        }

        this.length = newLength;
        // Reset because the new array is packed from slot 0.
        this.baseIndex = 0;
        this.children = newChildren;

        Iterator iter = removedChildren.iterator();
        while (iter.hasNext()) {
            child = (WmiView) iter.next();
            child.release();
        }
    }

    protected WmiViewFactory getViewFactory() {
        // Returns null when this view has no document view, and callers then create no child
        // views.
        WmiMathDocumentView docView = this.getDocumentView();
        WmiViewFactory fact = null;
        if (docView != null) {
            fact = docView.getViewFactory();
        }

        return fact;
    }

    public void release() {
        this.release(true);
    }

    public void release(boolean recur) {
        // With recur, each child slot is cleared before its view is released. Either way the array
        // is dropped and length set to 0, so a later append starts a fresh array through
        // ensureCapacity.
        if (recur && this.children != null) {
            WmiView child = null;
            for (int i = 0; i < this.length; i++) {
                child = this.children[i];
                if (child != null) {
                    this.children[i] = null;
                    child.release();
                }
            }
        }
        this.children = null;
        this.length = 0;

        super.release();
    }

}
