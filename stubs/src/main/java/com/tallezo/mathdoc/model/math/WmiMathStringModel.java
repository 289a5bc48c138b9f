package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathStringModel extends WmiAbstractMathTokenModel {

    /** A string (ms) or text (mtext) token. */
    public WmiMathStringModel(WmiMathDocumentModel document, String text, WmiModelTag tag) {
        super(document, text, tag);
    }
}
