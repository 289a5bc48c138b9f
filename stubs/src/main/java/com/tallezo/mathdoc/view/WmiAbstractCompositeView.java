package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.controller.WmiViewFactory;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiAbstractCompositeView extends WmiAbstractView implements WmiCompositeView {

    private List children = new ArrayList();

    protected WmiAbstractCompositeView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }

    public WmiView getChild(int index) {
        return (index >= 0 && index < children.size()) ? (WmiView) children.get(index) : null;
    }

    public int getChildCount() {
        return children.size();
    }

    public int indexOf(WmiView child) {
        return children.indexOf(child);
    }

    public void appendView(WmiView child) {
        children.add(child);
        if (child instanceof WmiAbstractView) {
            ((WmiAbstractView) child).setParentView(this);
        }
    }

    protected void clearViews() {
        children.clear();
    }

    public void updateView() throws WmiNoReadAccessException {
        children.clear();
        WmiViewFactory factory = (documentView != null) ? documentView.getViewFactory() : null;
        if (factory != null && model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            for (int i = 0; i < composite.getChildCount(); i++) {
                WmiView child = factory.createView(composite.getChild(i), this);
                if (child != null) {
                    appendView(child);
                }
            }
        }
    }

    /** Lays the children out in one line on a common baseline. */
    public void layoutView() throws WmiNoReadAccessException {
        int ascent = 0;
        int descent = 0;
        int left = 0;
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child instanceof WmiPositionedView) {
                WmiPositionedView view = (WmiPositionedView) child;
                view.layoutView();
                ascent = Math.max(ascent, view.getBaseline());
                descent = Math.max(descent, view.getHeight() - view.getBaseline());
            }
        }
        for (int i = 0; i < children.size(); i++) {
            Object child = children.get(i);
            if (child instanceof WmiAbstractView) {
                WmiAbstractView view = (WmiAbstractView) child;
                view.setOffset(left, ascent - view.getBaseline());
                left += view.getWidth();
            }
        }
        width = left;
        height = ascent + descent;
        baseline = ascent;
    }

    public void draw(Graphics2D g, WmiRenderPath path, Rectangle clip) throws WmiNoReadAccessException {
        path.push(x, y);
        try {
            for (int i = 0; i < children.size(); i++) {
                Object child = children.get(i);
                if (child instanceof WmiPositionedView) {
                    ((WmiPositionedView) child).draw(g, path, clip);
                }
            }
        } finally {
            path.pop();
        }
    }
}
