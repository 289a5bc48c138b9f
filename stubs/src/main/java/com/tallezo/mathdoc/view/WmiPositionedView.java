package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiPositionedView extends WmiView {

    /** Position relative to the parent view. */
    int getHorizontalOffset();

    int getVerticalOffset();

    int getWidth();

    int getHeight();

    int getBaseline();

    void setWidth(int width);

    void setHeight(int height);

    void layoutView() throws WmiNoReadAccessException;

    /** Draws the view at its offset plus the offset the render path has gathered. */
    void draw(Graphics2D g, WmiRenderPath path, Rectangle clip) throws WmiNoReadAccessException;

    /** Puts the document's position marker into this view at the offset. */
    void setPositionMarker(int offset);
}
