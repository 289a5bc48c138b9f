package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiInvalidModelInitializationException;
import com.tallezo.mathdoc.model.WmiModelPosition;

import java.util.Stack;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiViewPath {

    private final WmiView view;
    private final Stack offsets = new Stack();

    public WmiViewPath(WmiView view) {
        this.view = view;
    }

    public WmiView getView() {
        return view;
    }

    public void push(int offset) {
        offsets.push(Integer.valueOf(offset));
    }

    /** The last pushed offset, 0 without one. */
    public int getOffset() {
        return offsets.isEmpty() ? 0 : ((Integer) offsets.peek()).intValue();
    }

    public WmiModelPosition createModelPosition(WmiMathDocumentView documentView) throws WmiInvalidModelInitializationException {
        if (view == null || view.getModel() == null) {
            throw new WmiInvalidModelInitializationException(null);
        }
        int offset = getOffset() + ((view instanceof WmiTextView) ? ((WmiTextView) view).getStartOffset() : 0);
        return new WmiModelPosition(view.getModel(), offset);
    }
}
