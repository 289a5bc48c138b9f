package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiFractionModel extends WmiGenericMathModel {

    public static class WmiFractionAttributeSet extends WmiMathAttributeSet {
        public boolean isBevelled() {
            return "true".equals(getAttribute("bevelled"));
        }
    }

    public WmiFractionModel(WmiMathDocumentModel document) {
        super(document, WmiModelTag.MATH_FRAC);
    }

    protected WmiAttributeSet createAttributeSet() {
        return new WmiFractionAttributeSet();
    }
}
