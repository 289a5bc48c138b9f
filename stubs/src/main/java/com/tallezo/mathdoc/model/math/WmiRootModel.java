package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiRootModel extends WmiGenericMathModel {

    public WmiRootModel(WmiMathDocumentModel document) {
        super(document, WmiModelTag.MATH_NROOT);
    }

    /** A square root (msqrt). */
    public static class WmiSquareRootModel extends WmiGenericMathModel {
        public WmiSquareRootModel(WmiMathDocumentModel document) {
            super(document, WmiModelTag.MATH_SQUARE_ROOT);
        }
    }
}
