package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.view.WmiMathDocumentView;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiClipboardManager {

    protected final WmiMathDocumentView documentView;

    public WmiClipboardManager(WmiMathDocumentView documentView) {
        this.documentView = documentView;
    }
}
