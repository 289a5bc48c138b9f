package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiParagraphModel extends WmiCompositeModel {

    public WmiParagraphModel(WmiMathDocumentModel document) {
        super(document, WmiModelTag.PARAGRAPH);
    }

    /** A paragraph of the given children, appended to the document. */
    public WmiParagraphModel(WmiMathDocumentModel document, WmiModel[] children) throws WmiNoWriteAccessException {
        super(document, children, WmiModelTag.PARAGRAPH);
        document.appendChild(this);
    }

    protected WmiAttributeSet createAttributeSet() {
        return new WmiLayoutAttributeSet();
    }
}
