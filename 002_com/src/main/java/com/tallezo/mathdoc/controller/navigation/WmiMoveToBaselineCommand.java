package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.model.math.WmiInlineMathModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.math.WmiMathCaret;

import java.awt.event.ActionEvent;

/**
 * This class implements a command which moves the caret back to the baseline of a math
 * expression. It is only enabled when the position marker is a math caret.
 * The caret is placed after the enclosing model just below the top level of the math,
 * descending into any preceding inline math.
 */
public class WmiMoveToBaselineCommand extends WmiNavigationCommand {

    private static final String DEFAULT_NAME = "move.math.baseline";

    protected WmiMoveToBaselineCommand(String name) {
        super(name);
    }

    public WmiMoveToBaselineCommand() {
        this(DEFAULT_NAME);
    }

    /**
     * Invokes the command; moves the caret out of the current nested math onto the baseline.
     */
    public void doCommand(ActionEvent e) throws WmiNoReadAccessException {
        WmiView refView = getView(e);
        if (refView != null) {
            if (isEnabled(refView)) {
                WmiMathDocumentView docView = refView.getDocumentView();
                WmiPositionMarker marker = docView.getPositionMarker();
                // The cast holds because doCommand acts only after isEnabled has confirmed that
                // the marker is a WmiMathCaret.
                WmiModelPosition modelPosition = ((WmiMathCaret) marker).getModelPosition();
                WmiModel marked = modelPosition.getModel();
                WmiModel prev = marked; // determine the reference concerned
                WmiCompositeModel parent = marked.getParent();

                // climb until the parent sits directly below the math wrapper
                if (!(parent instanceof WmiMathWrapperModel)) {
                    // The climb stops when the grandparent is the math wrapper. At that point
                    // parent is one level below the wrapper, and prev is the child of parent that
                    // holds the caret.
                    WmiCompositeModel grandParent = parent.getParent();
                    // unroll this particular kind of recursion
                    while (!(grandParent instanceof WmiMathWrapperModel)) {
                        prev = parent;
                        parent = prev.getParent();
                        grandParent = parent.getParent();
                    }
                }

                // move beyond this reference, or to the end of the last child
                int offset = 0;
                // Example: prev is at index 2 of 5 children, giving index 3 and offset 0, the
                // start of the next child. If prev is the last child, index falls back to it and
                // offset -1 puts the caret at its end.
                int index = parent.indexOf(prev) + 1;
                if (index >= parent.getChildCount()) {
                    offset = -1;
                    index--;
                }

                // get the marked child, descending into any preceding inline math
                WmiModel newChild = parent.getChild(index);

                // The loop examines preceding siblings down to index 0. Each time the preceding
                // sibling is inline math, it descends into that math's last child.
                while (index > 0 && parent.getChild(index - 1) instanceof WmiInlineMathModel) {
                    parent = (WmiCompositeModel) parent.getChild(index - 1);
                    index = parent.getChildCount() - 1;
                    newChild = parent.getChild(index);
                }

                // When the target is the model the caret started in, the caret goes to its end
                // instead of its start.
                if (newChild == marked) {
                    offset = -1;
                }

                // finally, update the document view position
                WmiModelPosition position = new WmiModelPosition(newChild, offset);
                docView.updatePosition(position, 1);
            }
        }
    }

    /**
     * Determines if this command is enabled for the given WmiView.
     * Returns true if the position marker is a math caret, otherwise false.
     * @param view the specified WmiView
     */
    public boolean isEnabled(WmiView view) {
        boolean enabled = false;
        if (view != null) {
            WmiMathDocumentView docView = view.getDocumentView();
            WmiPositionMarker marker = docView.getPositionMarker();
            if (marker instanceof WmiMathCaret) {
                enabled = true;
            }
        }
        return (enabled);
    }

    /**
     * Does nothing, since the updatePosition is implemented as part of the invocation.
     */
    public boolean updatePosition(WmiViewNavigator navigator) {
        return false;
    }
}
