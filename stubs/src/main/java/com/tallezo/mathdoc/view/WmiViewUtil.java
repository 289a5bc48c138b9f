package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiViewUtil {

    private WmiViewUtil() {
    }

    /** The view's position in its document view, or null when it is not in one. */
    public static Point getAbsoluteOffset(WmiPositionedView view) {
        int px = 0;
        int py = 0;
        WmiView v = view;
        while (v instanceof WmiPositionedView && !(v instanceof WmiMathDocumentView)) {
            px += ((WmiPositionedView) v).getHorizontalOffset();
            py += ((WmiPositionedView) v).getVerticalOffset();
            v = v.getParentView();
        }
        return (v instanceof WmiMathDocumentView) ? new Point(px, py) : null;
    }

    /** The view of the model that holds the offset (for text split in fragments), or null. */
    public static WmiView modelToView(WmiMathDocumentView docView, WmiModel model, int offset) {
        WmiView found = null;
        List all = new ArrayList();
        collect(docView, all, false);
        for (int i = 0; i < all.size(); i++) {
            WmiView v = (WmiView) all.get(i);
            if (v.getModel() == model) {
                if (found == null || (v instanceof WmiTextView && ((WmiTextView) v).getStartOffset() <= offset)) {
                    found = v;
                }
            }
        }
        return found;
    }

    /** The views without children under view (or view itself), in document order. */
    public static List getLeaves(WmiView view) {
        List leaves = new ArrayList();
        collect(view, leaves, true);
        return leaves;
    }

    /** Caret positions in a view: its text length for text, else 0. */
    public static int getLength(WmiView view) {
        return (view instanceof WmiTextView) ? ((WmiTextView) view).getText().length() : 0;
    }

    private static void collect(WmiView view, List list, boolean leavesOnly) {
        if (view instanceof WmiCompositeView && ((WmiCompositeView) view).getChildCount() > 0) {
            if (!leavesOnly) {
                list.add(view);
            }
            WmiCompositeView composite = (WmiCompositeView) view;
            for (int i = 0; i < composite.getChildCount(); i++) {
                collect(composite.getChild(i), list, leavesOnly);
            }
        } else if (view != null) {
            list.add(view);
        }
    }
}
