package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiGenericMathModel extends WmiCompositeModel implements WmiMathModel {

    private Object semantics;

    public WmiGenericMathModel(WmiMathDocumentModel document, WmiModelTag tag) {
        super(document, tag);
    }

    protected WmiAttributeSet createAttributeSet() {
        return new WmiMathAttributeSet();
    }

    public void setSemantics(Object semantics) {
        this.semantics = semantics;
    }
}
