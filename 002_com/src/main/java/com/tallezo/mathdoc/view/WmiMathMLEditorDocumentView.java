package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.components.WmiMathMLContextMenuManager;
import com.tallezo.mathdoc.components.WmiMathMLEditorButtonMenuEnabledView;
import com.tallezo.mathdoc.controller.WmiIndexedViewFactory;
import com.tallezo.mathdoc.controller.WmiInputMethodRequestHandler;
import com.tallezo.mathdoc.controller.WmiMathDocumentKeyListener;
import com.tallezo.mathdoc.controller.WmiMathMLEditorMouseListener;
import com.tallezo.mathdoc.controller.WmiReflectingControllerBuilder;
import com.tallezo.mathdoc.controller.WmiViewFactory;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.math.MathTokenizer;
import com.tallezo.mathdoc.model.math.WmiIdentifierModel;
import com.tallezo.util.RuntimePlatform;

import java.awt.event.MouseEvent;

/**
 * A <code>WmiMathMLEditorDocumentView</code> is a special type of <code>WmiMathMLDocumentView</code>
 * that is initialized with the necessary controllers and mouse/key listeners for editing
 * MathML expressions.
 *
 */
public class WmiMathMLEditorDocumentView extends WmiMathMLDocumentView implements WmiMathMLEditorButtonMenuEnabledView
{
    public WmiMathMLEditorDocumentView(WmiMathDocumentModel model, WmiViewFactory viewFactory)
    {
        // The superclass constructor has already run this class's createListeners override before
        // the mappings are added.
        super(model, viewFactory);

        // Add our mappings
        this.addMappings();
    }

    /**
     * Create a <code>WmiMathMLEditorDocumentView</code> with a new <code>WmiMathMLDocumentModel</code>,
     * and a null view factory
     */
    public WmiMathMLEditorDocumentView()
    {
        super();

        // Add our mappings
        this.addMappings();
    }

    /**
     * Add the controller mappings to our view factory.
     */
    private void addMappings()
    {
        // The cast throws ClassCastException unless the view's factory is a WmiIndexedViewFactory.
        WmiIndexedViewFactory wmiViewFactory = (WmiIndexedViewFactory)this.getViewFactory();

        // One builder is shared by every tag below. The controller class is named by a string, so
        // a rename of it is not caught at compile time.
        WmiReflectingControllerBuilder mathMLBuilder =
                new WmiReflectingControllerBuilder("com.tallezo.mathdoc.controller.WmiMathController");

        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_ROW, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_FRAC, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_NROOT, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_SQUARE_ROOT, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_SUPERSCRIPT, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_SUBSCRIPT, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_UNDER_OVER, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_OVER, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_UNDER, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_SUB_SUP, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_OPERATOR, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_IDENTIFIER, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_SPACE, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_TEXT, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_TABLE, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_TABLE_ROW, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_TABLE_CELL, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_NUMERIC, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_ACTION, mathMLBuilder);
        wmiViewFactory.addControllerMapping(WmiModelTag.MATH_GLYPH, mathMLBuilder);
    }
    /**
     * This runs from the superclass constructor. The mouse listener is kept only in a local, not
     * in documentMouseListener. The key listener is the general WmiMathDocumentKeyListener rather
     * than the MathML one.
     */
    protected void createListeners()
    {
        WmiMathMLEditorMouseListener docMouseListener = new WmiMathMLEditorMouseListener(this);
        this.addMouseListener(docMouseListener);
        this.addMouseMotionListener(docMouseListener);

        this.documentKeyListener = new WmiMathDocumentKeyListener(this);
        this.addKeyListener(this.documentKeyListener);

        this.addFocusListener(this);

        if (RuntimePlatform.isWindows() || RuntimePlatform.isMac()) {
            // Create an input method request listener for
            // KanJi and other complex language input
            this.inputHandler = new WmiInputMethodRequestHandler(this);
        }
        this.addInputMethodListener(this.inputHandler);
    }

    /**
     * @see WmiMathMLEditorButtonMenuEnabledView#initializeItalicsMode
     */
    public void initializeItalicsMode(boolean useItalics)
    {
        // This sets static state on WmiIdentifierModel, so it affects every identifier model, not
        // only this view.
        WmiIdentifierModel.setUseItalics(useItalics);
    }
    /**
     * @see WmiMathMLEditorButtonMenuEnabledView#registerIdentifierCharacter
     */
    public void registerIdentifierCharacter(char c){
        // This registers the character on the static tokenizer, so every MathML view sees it.
        MathTokenizer.registerIdentifierCharacter(c);
    }

    /**
     * Notifies the currently assigned <code>WmiPopupMenuRequestManager</code> that a popup menu
     * request has been made.  If the <code>WmiMathMLEditorDocumentView</code> is being used
     * without a <code>WmiPopupMenuRequestManager</code> (i.e., there isn't a button/menu panel
     * or similar interface), then the popup menu event will be ignored.
     * @param targetView the <code>WmiView</code>
     * @param p the <code>MouseEvent</code> that generated the popup request
     */
    public void notifyPopupRequest(WmiView targetView, MouseEvent p)
    {
        // Without a context manager the request is dropped entirely, including the superclass
        // handling.
        if (this.contextManager != null) {
            super.notifyPopupRequest(targetView, p);
            this.contextManager.popupRequestNotification(this, p);
        }
    }
    /**
     * If this <code>WmiMathMLDocumentView</code> has attached a
     * <code>WmiPopupMenuRequestManager</code>, then <code>popdownMenu()</code> will
     * cause it to remove any currently displayed menu.
     *
     */
    public void popdownMenu()
    {
        if (this.contextManager != null) {
            ((WmiMathMLContextMenuManager)this.contextManager).popdownMenu();
        }
    }

    public void notifyMouseClick()
    {
        // Clicking makes this the globally active document view.
        WmiMathDocumentView.setActiveDocumentView(this);
    }
}
