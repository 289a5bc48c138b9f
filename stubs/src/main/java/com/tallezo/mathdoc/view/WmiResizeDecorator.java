package com.tallezo.mathdoc.view;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiResizeDecorator {

    protected WmiMathDocumentView documentView;

    protected WmiResizeDecorator(WmiMathDocumentView documentView) {
        this.documentView = documentView;
    }

    /** The hotspot (1 to 8, 0 for none) at the point in a decorator of the given size. */
    protected abstract int selectedHotspot(int x, int y, Rectangle bounds);

    public void drawBounds(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }
}
