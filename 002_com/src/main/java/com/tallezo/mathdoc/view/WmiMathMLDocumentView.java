package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.controller.WmiClipboardManager;
import com.tallezo.mathdoc.controller.WmiInputMethodRequestHandler;
import com.tallezo.mathdoc.controller.WmiMathDocumentKeyListener;
import com.tallezo.mathdoc.controller.WmiMathDocumentMouseListener;
import com.tallezo.mathdoc.controller.WmiMathMLClipboardManager;
import com.tallezo.mathdoc.controller.WmiMathMLKeyListener;
import com.tallezo.mathdoc.controller.WmiViewFactory;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiMathMLDocumentModel;
import com.tallezo.util.RuntimePlatform;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JViewport;

/**
 * A <code>WmiMathMLDocumentView</code> represents a MathML document model.
 * The difference between this class and <code>WmiMathDocumentView</code> is
 * that in MathML, each paragraph is 100% the width of the document, where
 * as in a Maple Worksheet document, the width varies depending on the kind
 * of paragraph it is.
 *
 */
public class WmiMathMLDocumentView extends WmiMathDocumentView
{
    /**
     * Becomes true on the first setBreakWidth call and is not reset here. From then on the pending
     * break width ignores the parent's size.
     */
    private boolean useBreakWidth = false;

    /**
     * Dispatcher for Tab key events, registered while this view is displayable.
     */
    private final KeyEventDispatcher tabKeyDispatcher = new MathMLKeyEventDispatcher();

    public WmiMathMLDocumentView(WmiMathDocumentModel model, WmiViewFactory viewFactory)
    {
        super(model, viewFactory);
        // createListeners is overridable and runs inside this constructor. An override in a
        // subclass therefore runs before that subclass's own field initializers and constructor
        // body.
        this.createListeners();
    }

    public void addNotify()
    {
        super.addNotify();
        // Add a key event dispatcher that directly dispatches the Tab
        // key events. If we don't do this, the default AWT behavior will
        // just change the focus and not be processed by our key listener.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this.tabKeyDispatcher);
    }

    public void removeNotify()
    {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this.tabKeyDispatcher);
        super.removeNotify();
    }

    /**
     * Create a WmiMathMLDocumentView with a new WmiMathMLDocumentModel and a null view factory
     */
    public WmiMathMLDocumentView()
    {
        this(new WmiMathMLDocumentModel(), null);
    }


    /**
     * Create the listener objects that the document will need.  This is overridden
     * by sub-classes (like WmiMathMLEditorDocumentView), which may require different
     * types of listeners.
     */
    protected void createListeners()
    {
        this.documentMouseListener = new WmiMathDocumentMouseListener(this);

        this.addMouseListener(this.documentMouseListener);
        this.addMouseMotionListener(this.documentMouseListener);

        this.addFocusListener(this);

        this.documentKeyListener = new WmiMathMLKeyListener(this);
        this.addKeyListener(this.documentKeyListener);

        // inputHandler is only assigned on Windows and Mac. If it is still null on other
        // platforms, AWT ignores the null listener.
        if (RuntimePlatform.isWindows() || RuntimePlatform.isMac()) {
            // Create an input method request listener for
            // KanJi and other complex language input
            this.inputHandler = new WmiInputMethodRequestHandler(this);
        }
        this.addInputMethodListener(this.inputHandler);
    }

    /**
     * Get the area inside the viewport of this document
     *
     * @return either null if there is no parent, the view rectangle when in a
     *    viewport, or the parent's bounds otherwise.
     */
    public Rectangle getVisibleRegion()
    {
        Rectangle visBounds = null;
        Component parent = this.getParent();
        // A viewport gives the visible part of the document. Any other parent gives its whole
        // bounds.
        if (parent instanceof JViewport) {
            JViewport viewport = (JViewport)parent;
            visBounds = viewport.getViewRect();
        } else if (parent != null) {
            visBounds = parent.getBounds();
        }

        return visBounds;
    }
    protected void calculatePendingBreakWidth()
    {
        Component parent = this.getParent();

        // Compute the width in pixels where line breaks will take place
        if (useBreakWidth) {
            this.pendingBreakWidth = this.breakWidth;
        } else if (parent instanceof JViewport) {
            JViewport viewport = (JViewport)parent;
            Rectangle visBounds = viewport.getViewRect();
            this.pendingBreakWidth = visBounds.width - 10;
        } else if (parent != null) {
            this.pendingBreakWidth = parent.getWidth();
        } else {
            this.pendingBreakWidth = 0;
        }

        // If the viewport area is too small (probably because we haven't properly
        // initialized everything yet), then set the pending break width to a
        // reasonable default that will hold some reasonable amount of math.
        // This number represents 400 points.
        if (this.pendingBreakWidth <= 0) {
            this.pendingBreakWidth = 400;
        }
    }

    /**
     * Sets the width that should be used for performing linebreaks with
     * a <code>WmiMathMLDocumentView</code>.
     *
     * @param breakWidth The width (in points) that should be used for line-breaking
     */
    public void setBreakWidth(int breakWidth)
    {
        // Only records the width. It takes effect the next time calculatePendingBreakWidth runs.
        this.useBreakWidth = true;
        this.breakWidth = breakWidth;
    }

    public WmiClipboardManager getClipboardManager()
    {
        // Created lazily on first request, then the same manager is returned on every later call.
        if (this.clipboardManager == null) {
            this.clipboardManager = new WmiMathMLClipboardManager(this);
        }

        return this.clipboardManager;
    }

    /**
     * Called when the document view loses focus.  If the focus change is a temporary
     * focus change (such as when a popup menu is opened), then the document selection
     * is cleared.  This isn't called for non-temporary focus changes because those
     * would cause us to lose any selection, but as far as the user knows, that may
     * not be the intent.
     *
     * @param focusEvent The focus event that made the focus change
     */
    public void focusLost(FocusEvent focusEvent)
    {
        if (focusEvent.isTemporary()) {
            // We set the selection to null rather than getting a selection and
            // calling WmiSelection.clearSelection().  This way, if the focus event
            // caused the selection to change, we won't wipe out the new selection.
            this.setSelection(null);
        }

        super.focusLost(focusEvent);
    }

    /**
     * Private <code>KeyEventDispatcher</code> class used to directly dispatch
     * Tab key events to the KeyEvent listeners, so that the AWT focus handling
     * does not consume them first.
     *
     */
    private class MathMLKeyEventDispatcher implements KeyEventDispatcher
    {
        public MathMLKeyEventDispatcher()
        {
            super();
        }

        public boolean dispatchKeyEvent(KeyEvent keyEvent)
        {
            boolean dispatched = false;

            // Tab key events aimed at this view are handled here. All three
            // event ids are sent to this view's key listener.
            if (keyEvent.getKeyChar() == '\t' && keyEvent.getComponent() == WmiMathMLDocumentView.this) {
                WmiMathDocumentKeyListener keyListener = WmiMathMLDocumentView.this.getKeyListener();
                if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
                    keyListener.keyPressed(keyEvent);
                } else if (keyEvent.getID() == KeyEvent.KEY_RELEASED) {
                    keyListener.keyReleased(keyEvent);
                } else if (keyEvent.getID() == KeyEvent.KEY_TYPED) {
                    keyListener.keyTyped(keyEvent);
                }
                // Returning true stops further dispatching, so AWT focus traversal never sees the
                // Tab. Every other key returns false and follows normal dispatch.
                dispatched = true;
            }

            return dispatched;
        }
    }
}
