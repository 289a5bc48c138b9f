package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiSelection {

    /** Builds the selection of a whole model in its document's view. */
    public static class WmiSelectionBuilder {
        public WmiSelection selectModel(WmiModel model) {
            WmiMathDocumentView docView = WmiMathDocumentView.findView(model.getDocument());
            WmiView view = (docView != null) ? WmiViewUtil.modelToView(docView, model, 0) : null;
            if (view == null) {
                return null;
            }
            List leaves = WmiViewUtil.getLeaves(view);
            if (leaves.isEmpty()) {
                return new WmiSelection(new WmiViewPath(view), new WmiViewPath(view));
            }
            WmiView first = (WmiView) leaves.get(0);
            WmiView last = (WmiView) leaves.get(leaves.size() - 1);
            WmiViewPath start = new WmiViewPath(first);
            start.push(0);
            WmiViewPath end = new WmiViewPath(last);
            end.push(WmiViewUtil.getLength(last));
            return new WmiSelection(start, end);
        }
    }

    private final WmiViewPath start;
    private final WmiViewPath end;

    public WmiSelection(WmiViewPath start, WmiViewPath end) {
        this.start = start;
        this.end = end;
    }

    public WmiViewPath getStartPath() {
        return start;
    }

    public boolean isValid() {
        return start != null && end != null && start.getView() != null && end.getView() != null
            && !(start.getView() == end.getView() && start.getOffset() == end.getOffset());
    }

    public WmiHighlightPainter getSelectionHighlighter() {
        Rectangle a = corner(start);
        Rectangle b = corner(end);
        return new WmiHighlightPainter((a != null && b != null) ? a.union(b) : null);
    }

    private static Rectangle corner(WmiViewPath path) {
        WmiView view = (path != null) ? path.getView() : null;
        if (!(view instanceof WmiPositionedView)) {
            return null;
        }
        Point p = WmiViewUtil.getAbsoluteOffset((WmiPositionedView) view);
        if (p == null) {
            return null;
        }
        int dx = (view instanceof WmiTextView) ? ((WmiTextView) view).getOffsetPosition(path.getOffset()) : 0;
        return new Rectangle(p.x + dx, p.y, 1, ((WmiPositionedView) view).getHeight());
    }
}
