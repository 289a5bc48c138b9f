/*
 * Builds and shows a popup menu for the MathML editor, picking one by the tag of the model under
 * the mouse. The constructors read a whitespace-separated list of menu ids from the palette
 * resource package. The id equal to MATHML_EDITOR_MENU becomes a button menu that carries the
 * editor context, the view and the copy-and-paste or special-item options; every other id becomes
 * a plain contextual menu. Each menu is stored under the model tag its resources name. On a
 * right-click, popupRequestNotification sets the context from the document view, builds the menu
 * if none is active, and shows it at the mouse position; setPopupEnabled(false) makes that request
 * return at once.
 */
package com.tallezo.mathdoc.components;

import com.tallezo.mathdoc.controller.WmiMenu;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.util.WmiResourcePackage;
import com.tallezo.mathdoc.view.WmiMathMLEditorDocumentView;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

//------------------------------------------------------------------------------
// An object that manages and displays the MathML Editor context menu
//------------------------------------------------------------------------------
public class WmiMathMLContextMenuManager extends WmiContextManager
{
    // path to the resources
    public static final String CONTEXT_RESOURCES =
    "com.tallezo.mathdoc.components.resources.palette.Palette";

    // The key string for the list of installed context menus
    public static final String CONTEXT_MENUS = "contextMenus";

    // key string for the MathML Editor context menu
    public static final String MATHML_EDITOR_MENU = "MathMLEditorContextMenu";


    // The path to the menu resources
    private static final String RESOURCES = "com/tallezo/mathdoc/components/resources/palette/";

    // ------------------------------------------------------------------------------
    // A Hashtable that maps WmiModelTags to WmiContextualMenus.
    // ------------------------------------------------------------------------------
    private Hashtable tagToMenu = new Hashtable();

    // ------------------------------------------------------------------------------
    // A flag indicating if the popup is enabled
    // ------------------------------------------------------------------------------
    private boolean popupEnabled = true;


    // ------------------------------------------------------------------------------
    // constructor
    // ------------------------------------------------------------------------------
    public WmiMathMLContextMenuManager(WmiMathMLEditorDocumentView editorView)
    {
        // Passes editor context 3 and leaves out the copy and paste items.
        this(3, editorView, false);
    }

    // ------------------------------------------------------------------------------
    // constructor
    // ------------------------------------------------------------------------------
    public WmiMathMLContextMenuManager(int editorContext,
                                       WmiMathMLEditorDocumentView editorView, boolean includeCopyAndPaste)
    {
        // The empty string means the button menu gets no special items.
        constructContextMenu(editorContext, editorView, includeCopyAndPaste, "");
    }

    // ------------------------------------------------------------------------------
    // constructor for special case
    // ------------------------------------------------------------------------------
    public WmiMathMLContextMenuManager(int editorContext,
                                       WmiMathMLEditorDocumentView editorView, String specialItems)
    {
        // Copy and paste items are always off when special items are supplied.
        constructContextMenu(editorContext, editorView, false, specialItems);
    }


    // ------------------------------------------------------------------------------
    // Gets the menus for the MathMLEditor
    // ------------------------------------------------------------------------------
    private void constructContextMenu(int editorContext,
                                      WmiMathMLEditorDocumentView editorView, boolean includeCopyAndPaste,
                                      String specialItems)
    {
        // grab the ids for the menu resources
        StringTokenizer tokens;
        WmiResourcePackage myPack =
            WmiResourcePackage.getResourcePackage(CONTEXT_RESOURCES);

        // When this lookup yields null, no menu is registered, so getMenuForModel returns null for
        // every model.
        String menus = myPack.getStringForKey(CONTEXT_MENUS);

        if (menus != null)
        {
        	//create the menus
        	tokens = new StringTokenizer(menus);
        	// StringTokenizer's default delimiters split on spaces, tabs and line breaks, so "A B"
        	// yields the two ids A and B.
        	while(tokens.hasMoreTokens())
        	{
        		String id = tokens.nextToken();

        		if (id.trim().length() > 0)
        		{
        			if(id.equals(MATHML_EDITOR_MENU))
        			{
        				// Only this branch forwards the editor context, view and item options; the
        				// plain menus below are built from the id and the resource path alone.
        				WmiMathMLEditorButtonMenu menu =
        				new WmiMathMLEditorButtonMenu(id, CONTEXT_RESOURCES,
        				                              RESOURCES,
        				                              editorContext,
        				                              editorView, true,
        				                              includeCopyAndPaste,
        				                              specialItems);

        				// A menu whose tag string maps to no tag is built but never registered, so
        				// it can never be shown.
        				WmiModelTag tag =
                            WmiModelUtil.getTagForString(menu.getModelTagString());

        				if (tag != null)
                        {
                            // Hashtable.put replaces an earlier entry, so when two ids name the
                            // same tag, the later id in the list wins.
                            tagToMenu.put(tag, menu);
                        }
        			}
        			else
                    {
                    	WmiContextualMenu menu = new WmiContextualMenu(id, CONTEXT_RESOURCES);

                    	WmiModelTag tag =
                            WmiModelUtil.getTagForString(menu.getModelTagString());

                        if (tag != null)
                        {
                            tagToMenu.put(tag, menu);
                        }
                    }
        		}
        	}
        }
    }


    // ------------------------------------------------------------------------------
    // Returns the contextual menu registered for the tag of the given model
    // ------------------------------------------------------------------------------
    public WmiContextualMenu getMenuForModel(WmiModel model)
    {
        WmiModelTag tag = model.getTag();
        // Hashtable.get throws NullPointerException for a null key, so a model without a tag fails
        // here; a tag with no registered menu yields null.
        WmiContextualMenu menu = (WmiContextualMenu)tagToMenu.get(tag);

        return menu;
    }


    // ------------------------------------------------------------------------------
    // method used to display the context menu when the mouse is right clicked on a model
    // ------------------------------------------------------------------------------
    public void popupRequestNotification(WmiView view, MouseEvent e)
    {
        // if the contextual menu is not enabled then dont do any work
        if(!popupEnabled)
            return;

        // The cast requires the view to be a WmiMathMLEditorDocumentView; any other view raises
        // ClassCastException.
        WmiMathMLEditorDocumentView docView = (WmiMathMLEditorDocumentView)view;
        docView.getSelection();
        // The context is set from this view before the active menu is read.
        setContextForDocument(docView);

        WmiMenu menu = getActiveContextualMenu();

        // When no menu is active, buildMenu runs and the active menu is read again; if it is still
        // null, nothing is shown.
        if(menu == null)
        {
            // Construct the pages of the contextual menu
            buildMenu();
            menu = getActiveContextualMenu();
        }

        if(menu != null)
        {
            // A button menu shows itself through its own show method; other menus go through their
            // JPopupMenu and are marked selected first.
            if(menu instanceof WmiMathMLEditorButtonMenu)
            {
                ((WmiMathMLEditorButtonMenu)menu).show(docView, e.getX(),
                                                       e.getY());
            }else{
            	JPopupMenu jMenu = menu.getPopupMenu();
            	menu.setSelected(true);
            	// The popup is placed at the click point, given in the document view's
            	// coordinates.
            	jMenu.show(docView, e.getX(), e.getY());
            }

            setContextForDocument(docView);
        }
    }



    // ------------------------------------------------------------------------------
    // Set the contextual menu on or off
    // ------------------------------------------------------------------------------
    public void setPopupEnabled(boolean enable)
    {
        // Only popupRequestNotification checks this flag; popdownMenu still hides an open menu
        // while the popup is disabled.
        this.popupEnabled = enable;
    }


    // ------------------------------------------------------------------------------
    // pops down an actively shown context menu
    // ------------------------------------------------------------------------------
    public void popdownMenu()
    {
        WmiMenu menu = getActiveContextualMenu();

        if(menu != null)
        {
            // Only button menus are hidden here; a plain contextual menu shown through its
            // JPopupMenu is left open.
            if(menu instanceof WmiMathMLEditorButtonMenu)
            {
                ((WmiMathMLEditorButtonMenu)menu).hide();
            }
        }
    }

    /**
     * This method does nothing; it overrides WmiContextManager's implementation.
     */
	protected void addCommonMenuElements(JMenu menu)
	{
	}


	/**
	 * Empty like addCommonMenuElements, so the common items are neither added nor removed.
	 */
	protected void removeCommonMenuElements(JMenu menu)
	{
	}
	
}
