package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

/**
 * The <CODE>WmiExplicitLinebreaker</CODE> class is an implementation of
 * <CODE>WmiLinebreaker</CODE> which only line breaks at explicit line
 * breaks, that is, at newline characters (\n). If no explicit line
 * breaks exist then no line breaks occur.
 *
 */
public class WmiExplicitLinebreaker implements WmiLinebreaker {

    /**
     * Name given to every row this breaker creates.
     */
    private static final String DEBUG_ROW_NAME = "Row";

    /**
     * {@inheritDoc}
     */
    public void addLinebreakCandidate(WmiSplitableView view, int splitIndex, int splitOffset, int prevIndex, int prevOffset) {
        // explicit line breaker, so take no action
    }

    /**
     * {@inheritDoc}
     */
    public void addForcedLinebreak(WmiSplitableView view, int splitIndex, int splitOffset, int prevIndex, int prevOffset) throws WmiNoReadAccessException {
        // explicit line breaker, so take no action
    }

    /**
     * {@inheritDoc}
     */
    public WmiLinebrokenView getLineBrokenView() {
        // explicit line breaker, so take no action
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public WmiRowView lineBreakChildren(WmiCompositeView splitRoot, int rightMargin) throws WmiNoReadAccessException {
        // explicit line breaker, so take no action
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public WmiRowView lineBreak(WmiView view, int rightMargin) throws WmiNoReadAccessException {
        // Only composite views are broken; any other view yields null. Each newline closes the
        // current line, and text after the last newline stays open, so later children join that
        // line.
        WmiRowView rowView = null;

        WmiInlineView inlineView = null;
        WmiModel model = view.getModel();
        WmiMathDocumentView mathView = view.getDocumentView();

        if (view instanceof WmiCompositeView) {
            rowView = new WmiRowView(model, mathView, DEBUG_ROW_NAME);
            inlineView = new WmiInlineView(model, mathView);

            WmiCompositeView compositeView = (WmiCompositeView) view;
            int childCount = compositeView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                WmiView childView = compositeView.getChild(i);
                if (childView instanceof WmiTextView) {
                    String text = ((WmiTextView) childView).getText();
                    int previousIndex = 0;
                    // For "ab\ncd" the fragment ending at index 2 closes a line, and "cd" from
                    // index 3 starts the next; the newline itself goes into neither.
                    int index = text.indexOf('\n');
                    while (index >= 0) {
                        WmiTextView fragment = ((WmiTextView)childView).createViewFragment(previousIndex, index);
                        inlineView.appendView(fragment);
                        rowView.appendView(inlineView);
                        inlineView = new WmiInlineView(model, mathView);
                        previousIndex = index + 1;
                        index = text.indexOf('\n', previousIndex);
                    }
                    // Empty text, or text ending in a newline, adds no fragment here.
                    if (previousIndex < text.length()) {
                        WmiTextView fragment = ((WmiTextView)childView).createViewFragment(previousIndex);
                        inlineView.appendView(fragment);
                    }
                } else {
                    // Non-text children are appended whole, never split, so each stays on a single
                    // line.
                    inlineView.appendView(childView);
                }
            }

            // Only a line holding children is added, so a trailing newline adds no empty last
            // line.
            if (inlineView.getChildCount() > 0) {
                rowView.appendView(inlineView);
            }

            // Lay out every child line, then the row itself.
            if (rowView != null) {
                int rowViewChildCount = rowView.getChildCount();
                // Each line is laid out before the row, so the row's layout sees its lines already
                // laid out.
                for (int i = 0; i < rowViewChildCount; i++) {
                    ((WmiPositionedView) rowView.getChild(i)).layoutView();
                }
                rowView.layoutView();
            }
        }
        return rowView;
    }

    /**
     * {@inheritDoc}
     */
    public void lineBreakMath(WmiView view) throws WmiNoReadAccessException {
        // explicit line breaker, so take no action
    }

}
