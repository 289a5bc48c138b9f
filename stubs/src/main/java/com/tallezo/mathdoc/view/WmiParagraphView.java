package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.controller.WmiViewFactory;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiParagraphView extends WmiAbstractCompositeView {

    private int contentWidth;

    public WmiParagraphView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }

    /** The paragraph of a lone formula holds the formula's view. */
    public void updateView() throws WmiNoReadAccessException {
        if (model instanceof WmiMathWrapperModel) {
            clearViews();
            WmiViewFactory factory = (documentView != null) ? documentView.getViewFactory() : null;
            if (factory != null) {
                appendView(factory.createView(model, this));
            }
        } else {
            super.updateView();
        }
    }

    public int getLinebreakWidth() {
        return (documentView != null) ? documentView.getBreakWidth() : Integer.MAX_VALUE;
    }

    /** Content wider than the line break width is drawn scaled down to it. */
    public void layoutView() throws WmiNoReadAccessException {
        super.layoutView();
        contentWidth = width;
        int breakWidth = getLinebreakWidth();
        if (breakWidth > 0 && width > breakWidth) {
            width = breakWidth;
        }
    }

    /** Line breaking is not done: the stand-in scales a long line instead. */
    public void split(WmiCompositeView view, int index, int offset) {
    }

    public void draw(Graphics2D g, WmiRenderPath path, Rectangle clip) throws WmiNoReadAccessException {
        if (contentWidth > width && width > 0) {
            Graphics2D g2 = (Graphics2D) g.create();
            double scale = (double) width / contentWidth;
            int left = x + path.getHorizontalOffset();
            int top = y + path.getVerticalOffset();
            g2.translate(left, top);
            g2.scale(scale, scale);
            g2.translate(-left, -top);
            super.draw(g2, path, clip);
            g2.dispose();
        } else {
            super.draw(g, path, clip);
        }
    }
}
