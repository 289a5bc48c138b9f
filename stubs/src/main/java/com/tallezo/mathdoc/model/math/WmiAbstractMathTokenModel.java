package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiTextModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiAbstractMathTokenModel extends WmiTextModel implements WmiMathModel {

    private Object semantics;

    protected WmiAbstractMathTokenModel(WmiMathDocumentModel document, String text, WmiModelTag tag) {
        super(document, text, tag);
    }

    protected WmiAttributeSet createAttributeSet() {
        return new WmiMathAttributeSet();
    }

    public void setSemantics(Object semantics) {
        this.semantics = semantics;
    }
}
