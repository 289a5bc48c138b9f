package com.tallezo.mathdoc.view;

import java.awt.Rectangle;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiHighlightPainter {

    private final Rectangle bounds;

    public WmiHighlightPainter(Rectangle bounds) {
        this.bounds = bounds;
    }

    /** The highlighted rectangle in document coordinates, or null. */
    public Rectangle getBounds() {
        return (bounds != null) ? new Rectangle(bounds) : null;
    }
}
