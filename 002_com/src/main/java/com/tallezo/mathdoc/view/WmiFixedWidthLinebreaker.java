package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

/**
 * The <CODE>WmiFixedWidthLinebreaker</CODE> class is an implementation
 * of <CODE>WmiLinebreaker</CODE> whose operations all take no action.
 * 
 */
public class WmiFixedWidthLinebreaker implements WmiLinebreaker{

    /**
     * {@inheritDoc}
     */
    public void addLinebreakCandidate(WmiSplitableView view, int splitIndex, int splitOffset, int prevIndex, int prevOffset) throws WmiNoReadAccessException {
        // fixed-width line breaker, so take no action
        return;
    }

    /**
     * {@inheritDoc}
     */
    public void addForcedLinebreak(WmiSplitableView view, int splitIndex, int splitOffset, int prevIndex, int prevOffset) throws WmiNoReadAccessException {
        // fixed-width line breaker, so take no action
        return;
    }

    /**
     * {@inheritDoc}
     */
    public WmiLinebrokenView getLineBrokenView() {
        // fixed-width line breaker, so take no action
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public WmiRowView lineBreakChildren(WmiCompositeView splitRoot, int rightMargin) throws WmiNoReadAccessException {
        // fixed-width line breaker, so take no action
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public WmiRowView lineBreak(WmiView view, int rightMargin) {
        // fixed-width line breaker, so take no action
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void lineBreakMath(WmiView view) throws WmiNoReadAccessException {
        // fixed-width line breaker, so take no action
        return;
    }
 
}
