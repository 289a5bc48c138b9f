package com.tallezo.mathdoc.view.math;

import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathCaret extends WmiCaret {

    public WmiMathCaret(WmiMathDocumentView documentView) {
        super(documentView);
    }

    public WmiModelPosition getModelPosition() {
        return (getView() != null) ? new WmiModelPosition(getView().getModel(), getOffset()) : null;
    }
}
