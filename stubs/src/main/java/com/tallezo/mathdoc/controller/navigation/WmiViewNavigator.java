package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiTextView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewPath;
import com.tallezo.mathdoc.view.WmiViewUtil;
import com.tallezo.util.StringTools;

import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiViewNavigator {

    private final WmiMathDocumentView docView;
    private final WmiPositionedView startView;
    private final int startOffset;
    private final boolean selecting;
    private final List leaves;
    private WmiPositionedView view;
    private int offset;
    private boolean crossedViews = false;

    /** Moves over the leaf views of the view's document, in document order. */
    public WmiViewNavigator(WmiView view, int offset, boolean selecting) {
        this.docView = view.getDocumentView();
        this.startView = (WmiPositionedView) view;
        this.startOffset = offset;
        this.selecting = selecting;
        this.view = startView;
        this.offset = offset;
        this.leaves = WmiViewUtil.getLeaves(docView);
    }

    public WmiView getReferenceView() {
        return view;
    }

    public int getViewOffset() {
        return offset;
    }

    /** True when the move went to another view, where the caret may not seem to move. */
    public boolean viewRepeatable() {
        return crossedViews;
    }

    private boolean moveTo(int index, int newOffset) {
        if (index < 0 || index >= leaves.size()) {
            return false;
        }
        WmiPositionedView target = (WmiPositionedView) leaves.get(index);
        crossedViews = target != view;
        view = target;
        offset = newOffset;
        return true;
    }

    /** One position left (-1) or right (1). */
    public boolean updateColumn(int direction) {
        int index = leaves.indexOf(view);
        int length = WmiViewUtil.getLength(view);
        if (direction < 0 && offset > 0) {
            return moveTo(index, offset - 1);
        } else if (direction > 0 && offset < length) {
            return moveTo(index, offset + 1);
        } else if (direction < 0) {
            return index > 0 && moveTo(index - 1, WmiViewUtil.getLength((WmiView) leaves.get(index - 1)));
        }
        return moveTo(index + 1, 0);
    }

    /** The paragraph (top-level view) index of a leaf. */
    private int rowOf(WmiView leaf) {
        WmiView v = leaf;
        while (v != null && v.getParentView() != docView) {
            v = v.getParentView();
        }
        return docView.indexOf(v);
    }

    /** To the first leaf of the previous (-1) or next (1) row. */
    public boolean updateRow(int direction) {
        int row = rowOf(view) + direction;
        for (int i = 0; i < leaves.size(); i++) {
            if (rowOf((WmiView) leaves.get(i)) == row) {
                return moveTo(i, 0);
            }
        }
        return false;
    }

    /** To the start or end of the current row. */
    public boolean updateRowEnd(boolean end) {
        int row = rowOf(view);
        int found = -1;
        for (int i = 0; i < leaves.size(); i++) {
            if (rowOf((WmiView) leaves.get(i)) == row && (found < 0 || end)) {
                found = i;
            }
        }
        return found >= 0 && moveTo(found, end ? WmiViewUtil.getLength((WmiView) leaves.get(found)) : 0);
    }

    /** To the start or end of the document. */
    public boolean updateDocumentEnd(boolean end) {
        int index = end ? leaves.size() - 1 : 0;
        return !leaves.isEmpty() && moveTo(index, end ? WmiViewUtil.getLength((WmiView) leaves.get(index)) : 0);
    }

    /** Past the next word delimiter to the left (-1) or right (1) in the view's text. */
    public boolean updateWord(int direction) {
        String text = (view instanceof WmiTextView) ? ((WmiTextView) view).getText() : "";
        int i = offset;
        if (direction > 0) {
            while (i < text.length() && !StringTools.isWordDelimiter(text.charAt(i))) {
                i++;
            }
            while (i < text.length() && StringTools.isWordDelimiter(text.charAt(i))) {
                i++;
            }
        } else {
            while (i > 0 && StringTools.isWordDelimiter(text.charAt(i - 1))) {
                i--;
            }
            while (i > 0 && !StringTools.isWordDelimiter(text.charAt(i - 1))) {
                i--;
            }
        }
        return (i != offset) ? moveTo(leaves.indexOf(view), i) : updateColumn(direction);
    }

    /** Puts the marker at the navigator's position, extending the selection when selecting. */
    public void updateMarker() {
        WmiCaret caret = docView.getCaret();
        if (selecting) {
            WmiSelection old = docView.getSelection();
            WmiViewPath anchor = (old != null) ? old.getStartPath() : path(startView, startOffset);
            docView.setSelection(new WmiSelection(anchor, path(view, offset)));
        } else {
            docView.setSelection(null);
        }
        caret.setPosition(view, offset);
        docView.repaint();
    }

    /** Selects all of the view and puts the marker at its end. */
    public void select(WmiView selected) {
        List inside = WmiViewUtil.getLeaves(selected);
        if (!inside.isEmpty()) {
            WmiView first = (WmiView) inside.get(0);
            WmiView last = (WmiView) inside.get(inside.size() - 1);
            docView.setSelection(new WmiSelection(path(first, 0), path(last, WmiViewUtil.getLength(last))));
            if (last instanceof WmiPositionedView) {
                docView.getCaret().setPosition((WmiPositionedView) last, WmiViewUtil.getLength(last));
            }
            docView.repaint();
        }
    }

    private static WmiViewPath path(WmiView v, int at) {
        WmiViewPath p = new WmiViewPath(v);
        p.push(at);
        return p;
    }
}
