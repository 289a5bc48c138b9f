package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiCaret implements WmiPositionMarker {

    private static final int BLINK_RATE = 500;
    private static Timer timer;
    private static boolean blinkOn = true;

    protected final WmiMathDocumentView documentView;
    private WmiPositionedView view;
    private int offset;

    public WmiCaret(WmiMathDocumentView documentView) {
        this.documentView = documentView;
    }

    /** Restarts the blinking of the active document's caret. */
    public static synchronized void resetTimer() {
        if (timer == null) {
            timer = new Timer(BLINK_RATE, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    blinkOn = !blinkOn;
                    WmiMathDocumentView active = WmiMathDocumentView.getActiveDocumentView();
                    if (active != null) {
                        active.repaint();
                    }
                }
            });
        }
        blinkOn = true;
        timer.restart();
    }

    public static synchronized void cancelTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    static boolean isBlinkOn() {
        return blinkOn;
    }

    public WmiPositionedView getView() {
        return view;
    }

    public int getOffset() {
        return offset;
    }

    public void setPosition(WmiPositionedView view, int offset) {
        this.view = view;
        this.offset = offset;
    }

    public void updateMarkerPosition(WmiModel model, int offset) {
        WmiView found = WmiViewUtil.modelToView(documentView, model, Math.max(offset, 0));
        if (found instanceof WmiPositionedView) {
            setPosition((WmiPositionedView) found, (offset < 0) ? WmiViewUtil.getLength(found) : offset);
            documentView.repaint();
        }
    }

    public boolean isReadOnly() {
        WmiMathDocumentModel doc = (WmiMathDocumentModel) documentView.getModel();
        return doc == null || doc.isReadOnly();
    }

    /** The caret's rectangle in document coordinates, or null without a position. */
    public Rectangle getBounds() {
        Point p = (view != null) ? WmiViewUtil.getAbsoluteOffset(view) : null;
        if (p == null) {
            return null;
        }
        int dx = (view instanceof WmiTextView) ? ((WmiTextView) view).getOffsetPosition(offset) : (offset > 0 ? view.getWidth() : 0);
        return new Rectangle(p.x + dx, p.y, 1, Math.max(view.getHeight(), 1));
    }
}
