package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiInlineMathModel extends WmiGenericMathModel {

    public WmiInlineMathModel(WmiMathDocumentModel document) {
        super(document, WmiModelTag.MATH_ROW);
    }
}
