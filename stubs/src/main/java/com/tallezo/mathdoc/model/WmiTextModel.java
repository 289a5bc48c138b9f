package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiTextModel extends WmiAbstractModel {

    private final String text;

    public WmiTextModel(WmiMathDocumentModel document, String text) {
        this(document, text, WmiModelTag.TEXT);
    }

    protected WmiTextModel(WmiMathDocumentModel document, String text, WmiModelTag tag) {
        super(document, tag);
        this.text = (text != null) ? text : "";
    }

    public String getText() throws WmiNoReadAccessException {
        return text;
    }
}
