package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiInputMethodRequestHandler implements InputMethodListener {

    protected final WmiMathDocumentView documentView;

    public WmiInputMethodRequestHandler(WmiMathDocumentView documentView) {
        this.documentView = documentView;
    }

    /** Composed text is not entered: the stand-in documents take no typing. */
    public void inputMethodTextChanged(InputMethodEvent e) {
    }

    public void caretPositionChanged(InputMethodEvent e) {
    }
}
