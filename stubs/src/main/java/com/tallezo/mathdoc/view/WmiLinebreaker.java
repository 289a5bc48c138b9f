package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiLinebreaker {

    void addLinebreakCandidate(WmiSplitableView view, int splitIndex, int splitOffset, int prevIndex, int prevOffset) throws WmiNoReadAccessException;

    void addForcedLinebreak(WmiSplitableView view, int splitIndex, int splitOffset, int prevIndex, int prevOffset) throws WmiNoReadAccessException;

    WmiLinebrokenView getLineBrokenView();

    WmiRowView lineBreakChildren(WmiCompositeView splitRoot, int rightMargin) throws WmiNoReadAccessException;

    WmiRowView lineBreak(WmiView view, int rightMargin) throws WmiNoReadAccessException;

    void lineBreakMath(WmiView view) throws WmiNoReadAccessException;
}
