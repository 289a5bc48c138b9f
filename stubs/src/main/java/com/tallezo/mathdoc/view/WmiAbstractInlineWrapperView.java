package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiAbstractInlineWrapperView extends WmiInlineView {

    public WmiAbstractInlineWrapperView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }

    public abstract WmiAbstractInlineWrapperView createViewOfSameClass(WmiModel model, WmiMathDocumentView documentView);

    protected Color getDecoratorColor() {
        return Color.GRAY;
    }

    public boolean isDecoratorVisible() {
        return true;
    }

    protected void drawDecorator(Graphics g, WmiRenderPath path) {
        g.setColor(getDecoratorColor());
        g.drawRect(x + path.getHorizontalOffset(), y + path.getVerticalOffset(), width, height);
    }

    public void draw(Graphics2D g, WmiRenderPath path, Rectangle clip) throws WmiNoReadAccessException {
        super.draw(g, path, clip);
        if (isDecoratorVisible()) {
            drawDecorator(g, path);
        }
    }
}
