package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiCompositeView extends WmiPositionedView {

    WmiView getChild(int index);

    int getChildCount();

    int indexOf(WmiView child);

    void appendView(WmiView child);

    /** Rebuilds the child views from the model. */
    void updateView() throws WmiNoReadAccessException;
}
