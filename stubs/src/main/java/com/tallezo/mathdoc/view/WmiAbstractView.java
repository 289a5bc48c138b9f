package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiAbstractView implements WmiPositionedView {

    protected WmiModel model;
    protected WmiMathDocumentView documentView;
    protected WmiCompositeView parentView;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected int baseline;

    protected WmiAbstractView(WmiModel model, WmiMathDocumentView documentView) {
        this.model = model;
        this.documentView = documentView;
    }

    public WmiModel getModel() {
        return model;
    }

    public WmiMathDocumentView getDocumentView() {
        return documentView;
    }

    public WmiCompositeView getParentView() {
        return parentView;
    }

    public void setParentView(WmiCompositeView parentView) {
        this.parentView = parentView;
    }

    public int getHorizontalOffset() {
        return x;
    }

    public int getVerticalOffset() {
        return y;
    }

    void setOffset(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBaseline() {
        return baseline;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void layoutView() throws WmiNoReadAccessException {
    }

    public void draw(Graphics2D g, WmiRenderPath path, Rectangle clip) throws WmiNoReadAccessException {
    }

    public void setPositionMarker(int offset) {
        if (documentView != null) {
            documentView.getCaret().setPosition(this, offset);
        }
    }

    /** True inside a formula, which its math view draws as a whole. */
    protected boolean isInsideMath() {
        for (WmiCompositeView v = parentView; v != null; v = v.getParentView()) {
            if (v instanceof WmiInlineView && ((WmiInlineView) v).isMathRoot()) {
                return true;
            }
        }
        return false;
    }

    /** Asks the document view to paint again. */
    public void forceRepaint() {
        if (documentView != null) {
            documentView.repaint();
        }
    }
}
