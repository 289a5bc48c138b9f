package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.view.WmiMathMLEditorDocumentView;

import java.awt.event.MouseEvent;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathMLEditorMouseListener extends WmiMathDocumentMouseListener {

    public WmiMathMLEditorMouseListener(WmiMathMLEditorDocumentView documentView) {
        super(documentView);
    }

    public void mousePressed(MouseEvent e) {
        ((WmiMathMLEditorDocumentView) documentView).notifyMouseClick();
        super.mousePressed(e);
    }
}
