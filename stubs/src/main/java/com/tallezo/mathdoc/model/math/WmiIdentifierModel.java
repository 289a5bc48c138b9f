package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiIdentifierModel extends WmiAbstractMathTokenModel {

    private static boolean useItalics = true;

    /** Whether identifiers are shown in italics (kept for the callers; JEuclid decides). */
    public static void setUseItalics(boolean italics) {
        useItalics = italics;
    }

    public WmiIdentifierModel(WmiMathDocumentModel document, String text) {
        super(document, text, WmiModelTag.MATH_IDENTIFIER);
    }
}
