package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.components.WmiContextManager;
import com.tallezo.mathdoc.controller.WmiClipboardManager;
import com.tallezo.mathdoc.controller.WmiIndexedViewFactory;
import com.tallezo.mathdoc.controller.WmiInputMethodRequestHandler;
import com.tallezo.mathdoc.controller.WmiMathDocumentKeyListener;
import com.tallezo.mathdoc.controller.WmiMathDocumentMouseListener;
import com.tallezo.mathdoc.controller.WmiViewFactory;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.view.math.WmiMathCaret;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JPanel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathDocumentView extends JPanel implements WmiCompositeView, FocusListener, WmiMathDocumentModel.WmiDocumentObserver {

    private static final int MARGIN = 5;
    private static final Map VIEWS = new WeakHashMap();
    private static WmiMathDocumentView activeView;

    protected WmiMathDocumentMouseListener documentMouseListener;
    protected WmiMathDocumentKeyListener documentKeyListener;
    protected WmiInputMethodRequestHandler inputHandler;
    protected WmiClipboardManager clipboardManager;
    protected WmiContextManager contextManager;
    protected int breakWidth = 600;
    protected int pendingBreakWidth = 600;

    private final WmiMathDocumentModel model;
    private final WmiViewFactory viewFactory;
    private final List paragraphs = new ArrayList();
    private final WmiMathCaret caret = new WmiMathCaret(this);
    private WmiSelection selection;
    private int lastHorizontalPosition;
    private int laidOutWidth = -1;

    public WmiMathDocumentView(WmiMathDocumentModel model, WmiViewFactory viewFactory) {
        this.model = model;
        this.viewFactory = (viewFactory != null) ? viewFactory : new WmiIndexedViewFactory();
        setBackground(Color.WHITE);
        setFocusable(true);
        synchronized (VIEWS) {
            VIEWS.put(this, model);
        }
        model.addObserver(this);
        try {
            updateView();
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        }
    }

    public static WmiMathDocumentView getActiveDocumentView() {
        return activeView;
    }

    public static void setActiveDocumentView(WmiMathDocumentView view) {
        activeView = view;
    }

    /** A live view of the document, or null. */
    static WmiMathDocumentView findView(WmiMathDocumentModel doc) {
        synchronized (VIEWS) {
            for (Iterator i = VIEWS.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                if (e.getValue() == doc) {
                    return (WmiMathDocumentView) e.getKey();
                }
            }
        }
        return null;
    }

    public WmiModel getModel() {
        return model;
    }

    public WmiMathDocumentView getDocumentView() {
        return this;
    }

    public WmiCompositeView getParentView() {
        return null;
    }

    public WmiViewFactory getViewFactory() {
        return viewFactory;
    }

    public WmiMathDocumentKeyListener getKeyListener() {
        return documentKeyListener;
    }

    public WmiCaret getCaret() {
        return caret;
    }

    public WmiPositionMarker getPositionMarker() {
        return caret;
    }

    public WmiSelection getSelection() {
        return selection;
    }

    public void setSelection(WmiSelection selection) {
        this.selection = selection;
        repaint();
    }

    /** Moves the marker to the model position; bias is kept for the callers' sake. */
    public void updatePosition(WmiModelPosition position, int bias) {
        if (position != null) {
            caret.updateMarkerPosition(position.getModel(), position.getOffset());
        }
    }

    public void saveLastHorizontalPosition() {
        Rectangle r = caret.getBounds();
        lastHorizontalPosition = (r != null) ? r.x : 0;
    }

    protected void calculatePendingBreakWidth() {
        pendingBreakWidth = breakWidth;
    }

    public int getBreakWidth() {
        calculatePendingBreakWidth();
        return pendingBreakWidth;
    }

    /** Colour 0 is the background. */
    public Color getColor(int index) {
        return (index == 0) ? getBackground() : Color.BLACK;
    }

    public void notifyPopupRequest(WmiView view, MouseEvent e) {
        setActiveDocumentView(this);
    }

    public void focusGained(FocusEvent e) {
        setActiveDocumentView(this);
        WmiCaret.resetTimer();
        repaint();
    }

    public void focusLost(FocusEvent e) {
        repaint();
    }

    /** Unhooks the view from its document. */
    public void release() {
        model.removeObserver(this);
        synchronized (VIEWS) {
            VIEWS.remove(this);
        }
        if (activeView == this) {
            activeView = null;
        }
    }

    public void documentUpdated(WmiMathDocumentModel document) {
        try {
            updateView();
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        }
    }

    // WmiCompositeView

    public WmiView getChild(int index) {
        return (index >= 0 && index < paragraphs.size()) ? (WmiView) paragraphs.get(index) : null;
    }

    public int getChildCount() {
        return paragraphs.size();
    }

    public int indexOf(WmiView child) {
        return paragraphs.indexOf(child);
    }

    public void appendView(WmiView child) {
        paragraphs.add(child);
        if (child instanceof WmiAbstractView) {
            ((WmiAbstractView) child).setParentView(this);
        }
    }

    /** Rebuilds the views from the models and keeps the marker on its model. */
    public void updateView() throws WmiNoReadAccessException {
        WmiModelPosition kept = caret.getModelPosition();
        paragraphs.clear();
        selection = null;
        for (int i = 0; i < model.getChildCount(); i++) {
            WmiView view = viewFactory.createView(model.getChild(i), this);
            if (view != null) {
                appendView(view);
            }
        }
        layoutView();
        caret.setPosition(null, 0);
        if (kept != null) {
            caret.updateMarkerPosition(kept.getModel(), kept.getOffset());
        }
        if (caret.getView() == null) {
            List leaves = WmiViewUtil.getLeaves(this);
            if (!leaves.isEmpty() && leaves.get(0) instanceof WmiPositionedView) {
                caret.setPosition((WmiPositionedView) leaves.get(0), 0);
            }
        }
        revalidate();
        repaint();
    }

    public void layoutView() throws WmiNoReadAccessException {
        int top = MARGIN;
        int widest = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            if (paragraphs.get(i) instanceof WmiAbstractView) {
                WmiAbstractView p = (WmiAbstractView) paragraphs.get(i);
                p.layoutView();
                widest = Math.max(widest, p.getWidth());
            }
        }
        int available = Math.max(getWidth() - 2 * MARGIN, widest);
        for (int i = 0; i < paragraphs.size(); i++) {
            if (paragraphs.get(i) instanceof WmiAbstractView) {
                WmiAbstractView p = (WmiAbstractView) paragraphs.get(i);
                Object align = p.getModel().getAttributes().getAttribute("alignment");
                int left = "centred".equals(align) ? (available - p.getWidth()) / 2 : 0;
                p.setOffset(MARGIN + left, top);
                top += p.getHeight() + MARGIN;
            }
        }
        laidOutWidth = getWidth();
        setPreferredSize(new Dimension(widest + 2 * MARGIN, top));
    }

    public int getHorizontalOffset() {
        return 0;
    }

    public int getVerticalOffset() {
        return 0;
    }

    public int getBaseline() {
        return 0;
    }

    public void setWidth(int width) {
        setSize(width, getHeight());
    }

    public void setHeight(int height) {
        setSize(getWidth(), height);
    }

    public void setPositionMarker(int offset) {
    }

    public void draw(Graphics2D g, WmiRenderPath path, Rectangle clip) throws WmiNoReadAccessException {
        for (int i = 0; i < paragraphs.size(); i++) {
            if (paragraphs.get(i) instanceof WmiPositionedView) {
                ((WmiPositionedView) paragraphs.get(i)).draw(g, path, clip);
            }
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (WmiModelLock.readLock(model, false)) {
            try {
                if (laidOutWidth != getWidth()) {
                    layoutView();
                }
                draw(g2, new WmiRenderPath(this), g.getClipBounds());
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            } finally {
                WmiModelLock.readUnlock(model);
            }
        }
        if (selection != null) {
            Rectangle r = selection.getSelectionHighlighter().getBounds();
            if (r != null) {
                g2.setColor(new Color(80, 120, 220, 60));
                g2.fill(r);
            }
        }
        if (hasFocus() && !caret.isReadOnly() && WmiCaret.isBlinkOn()) {
            Rectangle r = caret.getBounds();
            if (r != null) {
                g2.setColor(Color.BLACK);
                g2.fill(r);
            }
        }
    }
}
