package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewUtil;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathDocumentMouseListener extends MouseAdapter {

    protected final WmiMathDocumentView documentView;

    public WmiMathDocumentMouseListener(WmiMathDocumentView documentView) {
        this.documentView = documentView;
    }

    /** A click focuses the view and puts the caret at the start of the view clicked. */
    public void mousePressed(MouseEvent e) {
        documentView.requestFocusInWindow();
        WmiMathDocumentView.setActiveDocumentView(documentView);
        WmiView hit = null;
        List leaves = WmiViewUtil.getLeaves(documentView);
        for (int i = 0; i < leaves.size(); i++) {
            if (leaves.get(i) instanceof WmiPositionedView) {
                WmiPositionedView v = (WmiPositionedView) leaves.get(i);
                Point p = WmiViewUtil.getAbsoluteOffset(v);
                if (p != null && e.getX() >= p.x && e.getX() <= p.x + v.getWidth() && e.getY() >= p.y && e.getY() <= p.y + v.getHeight()) {
                    hit = v;
                    v.setPositionMarker(0);
                }
            }
        }
        if (e.isPopupTrigger()) {
            documentView.notifyPopupRequest(hit, e);
        }
        documentView.repaint();
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            documentView.notifyPopupRequest(null, e);
        }
    }
}
