package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.view.WmiMathMLDocumentView;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathMLClipboardManager extends WmiClipboardManager {

    public WmiMathMLClipboardManager(WmiMathMLDocumentView documentView) {
        super(documentView);
    }
}
