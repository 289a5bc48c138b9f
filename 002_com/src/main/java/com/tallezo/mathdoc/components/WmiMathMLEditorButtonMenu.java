package com.tallezo.mathdoc.components;

import com.tallezo.mathdoc.components.palettes.WmiMathMLEditorPalette;
import com.tallezo.mathdoc.components.palettes.WmiMathMLEditorPaletteManager;
import com.tallezo.mathdoc.components.palettes.WmiMathMLPaletteButtonFactory;
import com.tallezo.mathdoc.controller.WmiMenu;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.model.math.WmiMathOperatorDictionary;
import com.tallezo.mathdoc.util.WmiResourcePackage;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiMathMLEditorDocumentView;
import com.tallezo.util.RuntimePlatform;
import com.tallezo.util.WmiMathEntityNameMapper;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A contextual menu shown as a row or column of buttons. Each button opens either a palette window
 * or a submenu. The menu lives in its own JWindow or inside a toolbar.
 */
public class WmiMathMLEditorButtonMenu extends WmiContextualMenu {
	
	public static final String BUTTON_PREFERRED_WIDTH_PROPERTY = "button.preferred.width";
	
	public static final String BUTTON_PREFERRED_HEIGHT_PROPERTY = "button.preferred.height";
	
	// Default button size
	public static final int DEFAULT_BUTTON_WIDTH = 50;
	public static final int DEFAULT_BUTTON_HEIGHT = 40;
	
	// Palette manager for this menu
	private WmiMathMLEditorPaletteManager paletteManager;
	
	// Factory for building menu buttons
	protected static WmiMathMLPaletteButtonFactory buttonFactory = null;
	
	static {
		buttonFactory = new WmiMathMLPaletteButtonFactory();
	}
	
	// The currently open palette window.
	protected JWindow activePaletteWindow = null;
	
	// The currently open menu
	protected WmiMathMLEditorButtonMenu activeMenu = null;
	
	// The button that opened the submenu
	protected AbstractButton activeButton = null;
	
	// Panel that contains the menu buttons
	public WmiMathMLButtonMenuPanel buttonPanel;
		
	// JWindow that contains this button menu. Should be null if this is used
	// in a toolbar
	public JWindow buttonMenuWindow = null;
	
	// JWindow that contains the submenu for this menu's top button
	public JWindow buttonSubmenuWindow = null;
	
	/**
	 * Set by a click that opens a palette; afterwards hovering moves the palette between buttons.
	 * Cleared by hide().
	 */
	private boolean paletteOpenMode = false;
	
	/**
	 * True while activeMenu holds an open submenu; hide() and hideSubmenu() dereference activeMenu
	 * only when this is set.
	 */
	private boolean menuOpenMode = false;
  
	// this boolean identifies whether the menu is being used in a 
	// toolbar. Lets buildMenu() run without a menu window.
	public boolean buildForToolbar = false;
	
	public int buttonWidth;
	
	public int buttonHeight;
	
	private WmiMathDocumentView view;
	
	/**
	 * The button from the last createMenuButton call; replacePaletteWithMenu() rewires only this
	 * one.
	 */
	private AbstractButton currentTopMenuItem = null;
	
	// Parent and child menu references are used by this menu to hide all
	// menus in the hierarchy of subsdequently opened menus.
	private WmiMathMLEditorButtonMenu parentMenu = null;
	
	private WmiMathMLEditorButtonMenu childMenu = null;
	
	// arraylist used to store all of the MathMLActionControllerCaller objects
	// for all the palettes created for this menu.
	private ArrayList actionControllerCallerList = new ArrayList();
	
	public WmiMathMLEditorButtonMenu(
			String menuKey,
			String menuTagName,
			String resourceName,
			int menuOrientation,
			WmiMathMLEditorDocumentView view,
			boolean buildPalettes,
			boolean toolbar,
			String xmlSpec) {
		super(menuKey, menuTagName, resourceName, toolbar, xmlSpec);
		
		this.view = view;
		
		try{
			// Any failure, such as a missing key (parseInt(null)) or a non-number, resets both
			// sizes to 50 x 40, even if the width alone had parsed.
			this.buttonWidth = Integer.parseInt(this.getMenuResourceBundle().getStringForKey(BUTTON_PREFERRED_WIDTH_PROPERTY));
			this.buttonHeight = Integer.parseInt(this.getMenuResourceBundle().getStringForKey(BUTTON_PREFERRED_HEIGHT_PROPERTY));
		}
		catch(Exception e){
			buttonWidth = WmiMathMLEditorButtonMenu.DEFAULT_BUTTON_WIDTH;
			buttonHeight = WmiMathMLEditorButtonMenu.DEFAULT_BUTTON_HEIGHT;
		}
		
		buttonPanel = new WmiMathMLButtonMenuPanel();
		BoxLayout boxLayout = new BoxLayout(buttonPanel, menuOrientation);
		buttonPanel.setLayout(boxLayout);
		
		paletteManager = new WmiMathMLEditorPaletteManager(toolbar);
		// create the palettes right away only if requested and the menu
		// is not built from an xml specification.
		if (buildPalettes && xmlSpec.equals("")) {
			this.createPalettes();
		}
		paletteManager.setView(view);
	}
	
	public void setParentMenu(WmiMathMLEditorButtonMenu parent) {
		parentMenu = parent;
	}
	
	public void setChildMenu(WmiMathMLEditorButtonMenu child) {
		childMenu = child;
	}
	
	public void setButtonWidth(int width) {
		buttonWidth = width;
	}
	
	public String getImageResourcePath(){
		return imageResourcePath;
	}
	
	/**
	 * Also clears the displayed buttons, which live in buttonPanel rather than in the menu itself.
	 */
	public void removeAll() {
		super.removeAll();
		buttonPanel.removeAll();
	}
	
	/**
	 * The superclass menu should call this function to build the menu, 
	 * rather than the constructor so that inner menus can easily create
	 * inner menus too, without needing to have a private buildMenu() function to
	 * distinguish between xml and resource file building.
	 */
	protected void buildMenu() {
		// Does nothing unless the menu is in a toolbar or already has its own window. This is why
		// show() creates buttonMenuWindow before it calls buildMenu().
		if (buildForToolbar || buttonMenuWindow != null) {
			if (menuXML.equals(""))
				buildMenu(menuKey, this);
			else
				buildMenu(menuKey, this, menuXML, (WmiMathMLEditorDocumentView)view);
		}
	}
	
	/**
	 * Element keys are whitespace-separated tokens. A token with no item name uses the token
	 * itself. A token that has its own element list is a submenu and is skipped. The parent must
	 * be a WmiMathMLEditorButtonMenu or the cast fails. A null element list builds nothing.
	 */
	protected static void buildMenu(String baseName, WmiMenu parent) {
		String elements = parent.getMenuElementKeys(baseName);
		
		if (elements != null) {
			StringTokenizer tokens = new StringTokenizer(elements);
			while (tokens.hasMoreTokens()) {
				String name = tokens.nextToken();
				String itemName = parent.getItemNameForKey(baseName + "." + name);
				if (itemName == null) {
					itemName = name;
				}
				String value = parent.getMenuElementKeys(baseName + "." + name);
				if (value == null) {
					// leaf menu item
					((WmiMathMLEditorButtonMenu)parent).createMenuItem(itemName);
				} else {
					// submenus are skipped
					continue;
				}
			}
		}
	}
	
	protected void buildMenu(String baseName, WmiMenu parent, String xmlSpec, WmiMathMLEditorDocumentView view) {
		WmiMathMLMenuParser parser = new WmiMathMLMenuParser(parent, xmlSpec, view);
		parser.parse();
	}
	
	/**
	 * JWindow needs a Frame or Dialog owner, so the component must already sit inside one.
	 * Otherwise this throws IllegalArgumentException. A palette owned by the menu window shares
	 * that window's owner chain.
	 */
	private JWindow createJWindowWithSharedOwner(Component ownedComponent) {
		// get the window that the component is in because JWindow requires a Frame or Dialog
		Window parentWindow = (Window) SwingUtilities.getAncestorOfClass(Window.class, ownedComponent);
        Frame parentFrame = null;
        Dialog parentDialog = null;
        
        JWindow window;
        if (parentWindow  instanceof Dialog) {
      	  parentDialog = (Dialog)parentWindow;
      	  window = new JWindow(parentDialog);
        }
        else if (parentWindow  instanceof Frame) {
      	  parentFrame = (Frame)parentWindow;
      	  window = new JWindow(parentFrame);
        }
        else{
      	  throw new IllegalArgumentException("component has no window");
        }
        // A non-focusable window does not take keyboard focus from the document when it is shown.
        window.setFocusableWindowState(false);
        return window;
	}
	
	protected void createMenuItem(String itemName) {
		String iconName = getIconNameForKey(itemName);
		AbstractButton button = buttonFactory.createButton(imageResourcePath, iconName, true, 0, 0);
		
		// Set the button size, then add it to the button panel
		button.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
		buttonPanel.addMenuItem(button);
		
		// Check to see if this button has a palette defined
		WmiMathMLEditorPalette palette = null;
		JWindow paletteWindow = null;
		palette = paletteManager.getPaletteByName(itemName);
		if (palette != null) {
			// Created here because the palette window needs the menu window as its owner.
			if (buttonMenuWindow == null){ // the current top level yet to be created
				buttonMenuWindow = createJWindowWithSharedOwner(paletteManager.getView());
			}
			paletteWindow = createJWindowWithSharedOwner(
					buttonMenuWindow);
			
			// put the palette into its window
			paletteWindow.getContentPane().add(palette);
			paletteWindow.pack();
			palette.setMenu(this);
			
			
			// If a palette is defined, assign action and mouse listeners for this button
			WmiMathMLButtonListener buttonListener = new WmiMathMLButtonListener(button, paletteWindow);
			button.addActionListener(buttonListener);
			button.addMouseListener(buttonListener);
		}
	}
	
	/**
	 * This function is similar to createMenuItem, but is specific to the WmiMathMLEditorButtonMenu
	 * @param palette
	 * @param palRS
	 * @param sym
	 * @param makeInsertList
	 */
	protected AbstractButton createMenuItem(WmiMathMLEditorPalette palette, WmiResourcePackage palRS, String sym, boolean makeInsertList) {
		// Picks the button face in this order: an icon, a ".insert.2dmath" resource string, a
		// named entity, then the raw symbol. An entity or raw symbol becomes <mo> if the operator
		// dictionary knows it and <mi> otherwise. For example, "x" that is not an operator gives
		// "<mrow><mi>x</mi></mrow>".
		palette.setMenu(this);
		AbstractButton button = null;
		String insert2dMathText = null;
		String iconName = getIconNameForKey(sym);
		
		if (iconName != null) {
			button = buttonFactory.createButton(imageResourcePath, iconName, !makeInsertList, buttonWidth, buttonHeight);
		}
		else {
			String insert2dMath = palRS.getStringForKey(sym + ".insert.2dmath");
			if (insert2dMath != null) {
				insert2dMathText = insert2dMath;
				button = buttonFactory.createButton(insert2dMath, !makeInsertList, buttonWidth, buttonHeight);
			}
			else {
				boolean isEntity = 
					(WmiMathEntityNameMapper.getUnicodeCharacter(sym) != 0);
				String markupString;
				if (isEntity) {
					String entityName = "&" + sym + ";";
					if (WmiMathOperatorDictionary.isNameForOperator(entityName)) {
						markupString = "<mrow><mo>" + entityName + "</mo></mrow>";
					}
					else {
						markupString = "<mrow><mi>" + entityName + "</mi></mrow>";
					}
					button = buttonFactory.createButton(markupString, !makeInsertList,
							buttonWidth, buttonHeight);
				}
				else {
					if (WmiMathOperatorDictionary.isNameForOperator(sym)) {
						markupString = "<mrow><mo>" + sym + "</mo></mrow>";
					}
					else {
						markupString = "<mrow><mi>" + sym + "</mi></mrow>";
					}
					// A one-character symbol gets a character button that takes no width or
					// height, but its markup is still what goes on the insert list.
					if (sym.length() == 1) {
						button = buttonFactory.createButton(sym.charAt(0), !makeInsertList);
					}
					else {
						button = buttonFactory.createButton(markupString, !makeInsertList, buttonWidth, buttonHeight);
					}
				}
				insert2dMathText = markupString;
			}
			
			// Icon buttons never add to the insert list. Only text and markup buttons do, and only
			// when makeInsertList is set.
			if(makeInsertList)	palette.getInsert2DMathList().add(insert2dMathText);
		}
		
		return button;
	}
	
	/**
	 * Creates a single menu button that represents a WmiMathMLEditorPalette. This function
	 * should be used to create a menu button based on just the first palette button of the
	 * palette tab it represents.
	 * @param tabName name of the base tab from which the palette was created.
	 * @param palRS resource bundle for the palette
	 * @param toolTip the tooltip to use with this menu button
	 */
	protected void createMenuItemButton(String tabName, WmiResourcePackage palRS, String toolTip) {
		WmiMathMLEditorPalette palette = (WmiMathMLEditorPalette)paletteManager.createEmptyPalette(tabName);
		
		// The menu button stands in for palette button 0. Its caller is registered so that
		// mouseClicked can find it through findControllerCaller.
		AbstractButton firstButton = createMenuItem(palette, palRS, tabName, true);
		firstButton.setToolTipText(toolTip);
		palette.getButtonToIndex().put(firstButton, new Integer(0));
		WmiMathMLEditorPalette.MathMLActionControllerCaller capturedListener = 
			palette.new MathMLActionControllerCaller();
		actionControllerCallerList.add(capturedListener);
		
		// Listen for clicks and hover on the button.
		WmiMathMLButtonListener buttonListener = new WmiMathMLButtonListener(firstButton, null);
		firstButton.addMouseListener(buttonListener);
		
		buttonPanel.addMenuItem(firstButton);
	}
	
	/**
	 * Creates a palette button for WmiContextMenu that corresponds to the 
	 * entire palette tab tabName.
	 * Used by the WMI Menu form of the document in the editor.
	 * @param tabName name of the base tab from which the palette was created.
	 */
	protected WmiMathMLEditorPalette createMenuButton(String tabName, WmiResourcePackage palRS, String toolTip) {
		WmiMathMLEditorPalette palette = (WmiMathMLEditorPalette)paletteManager.createEmptyPalette(tabName);
		
		currentTopMenuItem = createMenuItem(palette, palRS, tabName, false);
		// A button without an icon is stretched to the full slot like palette buttons. An icon
		// button keeps its own size.
		if (currentTopMenuItem.getIcon() ==  null) {
			// Add the menu item to the button panel.
			buttonPanel.addMenuItem(currentTopMenuItem);
		}
		else {
			// Do not make it a full width button
			// (doing so causes toplevel buttons to be hlfway between 
		    // toplevel and palette buttons in size)
			buttonPanel.add(currentTopMenuItem);
		}
		// Blank or null tooltips are ignored.
		if (toolTip != null && !toolTip.trim().equals(""))
			currentTopMenuItem.setToolTipText(toolTip);
		
		// Check to see if this button has a palette defined
		
		JWindow paletteWindow = null;
		if (palette != null) {
			if(buttonMenuWindow == null)// the current top level yet to be created
				buttonMenuWindow = createJWindowWithSharedOwner(paletteManager.getView());
			paletteWindow = createJWindowWithSharedOwner(
					buttonMenuWindow);
			
			// put the palette into its window
			paletteWindow.getContentPane().add(palette);
			// Not packed here; the listener packs the window each time it shows it.
			palette.setMenu(this);
			
			
			// Assign action and mouse listeners for this button.
			WmiMathMLButtonListener buttonListener = new WmiMathMLButtonListener(currentTopMenuItem, paletteWindow);
			currentTopMenuItem.addActionListener(buttonListener);
			// Listen for hover on a button.
			currentTopMenuItem.addMouseListener(buttonListener);
		}
		return palette;
	}
	
	/**
	 * Replaces the palette window associated with this button with a 
	 * popup menu represented by menu.
	 * @param menu
	 * @param view 
	 */
	protected void replacePaletteWithMenu(WmiMathMLEditorButtonMenu menu, WmiMathMLEditorDocumentView view) {
		// Acts only on the button from the most recent createMenuButton call, so it must follow
		// that call for the same tab. A listener given a menu opens that submenu instead of its
		// palette.
		if (currentTopMenuItem != null) {
			MouseListener[] listeners = currentTopMenuItem.getMouseListeners();
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] instanceof WmiMathMLButtonListener) {
				((WmiMathMLButtonListener)listeners[i]).setMenu(menu, view);
				}
			}
		}
		// The submenu builds its window on demand. The parent and child links let hide() walk the
		// open hierarchy.
		menu.buttonMenuWindow = null;
		menu.setParentMenu(this);
		setChildMenu(menu);
	}
	
	/**
	 * Create and store all of the palettes for this menu panel command.
	 * Used by the WMI Toolbar form of the document in the editor.
	 */
	private void createPalettes() {
		if(paletteManager != null){
			List paletteNames = paletteManager.getPaletteNames();
			
			for (int index = 0; index < paletteNames.size(); index++) {
				paletteManager.createPalette(paletteNames.get(index).toString(),null);
			}
		}	
	}
	
	public String getIconNameForKey(String key) {
		return getMenuResourceBundle().getStringForKey(key + ".icon");
	}
	
	/**
	 * Make a new deep copy of the current menu.
	 * 
	 * @return A menu equivalent to, but a deep copy of this one.
	 */
	public WmiContextualMenu copyMenu() {
		
		WmiMathMLEditorButtonMenu copy = null;
		
		try {
			// Logs the exception and returns null if the object cannot be cloned. The rebuild runs
			// only if the copy is a toolbar menu or already has a window.
			copy = (WmiMathMLEditorButtonMenu)clone();
			// Building the menu for this item copies all sub menus
			if (copy != null) {
				copy.buttonPanel = copy.new WmiMathMLButtonMenuPanel();
				copy.buttonPanel.setLayout(new BoxLayout(copy.buttonPanel,
						((BoxLayout)buttonPanel.getLayout()).getAxis()));
				copy.removeAll();
				copy.buildMenu();
			}
		} catch (CloneNotSupportedException e) {
			WmiErrorLog.log(e);
		}
		
		return copy;
	}
	
	/**
	 * Show the whole button menu.
	 * @param docView the view relative to which to display the menu
	 * @param x the x-coordinate at which to display the top-left corner
	 * 					of the menu
	 * @param y the y-coordinate at which to display the top-left corner
	 * 					of the menu
	 */
	public void show(WmiMathDocumentView docView, int x, int y) {
		this.view = docView;
		
		// if this menu is only used for a submenu for another menu, build
		// the window to be used by the submenu.
		if (buttonMenuWindow == null) {
			buttonMenuWindow = createJWindowWithSharedOwner(docView);
			
			if (buttonPanel.getComponentCount() == 0) {
				// populate the submenu if it has not been already
				buildMenu();
			}
			
			buttonMenuWindow.getContentPane().add(buttonPanel);
		}
		Point viewLocation = docView.getLocationOnScreen();
		
		buttonMenuWindow.setLocation(viewLocation.x + x, viewLocation.y + y);
		buttonMenuWindow.pack();
		buttonMenuWindow.setVisible(true);
		buttonMenuWindow.toFront();
	}
	
	/**
	 * Show a submenu for a button.
	 * @param docView the view whose window owns the submenu
	 * @param x the screen x-coordinate at which to display the top-left corner
	 * 					of the menu
	 * @param y the screen y-coordinate at which to display the top-left corner
	 * 					of the menu
	 */
	public void showSubmenu(WmiMathDocumentView docView, int x, int y) {
		this.view = docView;

		// Each call disposes the old window and builds a new one. Adding buttonPanel to the new
		// content pane moves it there, since a Swing component has a single parent.
		if (buttonSubmenuWindow != null) { 
			// hide the current submenu window
			buttonSubmenuWindow.setVisible(false);
			buttonSubmenuWindow.dispose();
		}
		
		buttonSubmenuWindow = createJWindowWithSharedOwner(docView);	
		buttonSubmenuWindow.getContentPane().add(buttonPanel);
		
		docView.getLocationOnScreen();
		// Unlike show(), x and y here are already screen coordinates.
		buttonSubmenuWindow.setLocation(x, y);
		buttonSubmenuWindow.pack();
		buttonSubmenuWindow.setVisible(true);
		buttonSubmenuWindow.toFront();
	}
	
	
	
	/**
	 * Closes this menu's windows, then any open submenu, then the parent chain if anything was
	 * actually closed. The windows are set to null before the outward calls, so a menu that is
	 * reached again during the chain has nothing left to close and does not climb to its parent a
	 * second time.
	 */
	public void hide() {
		boolean any = false;
		if (buttonSubmenuWindow != null) {
			// hide all of the buttons being shown
			buttonSubmenuWindow.setVisible(false);
			buttonSubmenuWindow.dispose();
			buttonSubmenuWindow = null;
			any = true;
		}
		if (buttonMenuWindow != null) {
			// hide all of the buttons being shown
			buttonMenuWindow.setVisible(false);
			buttonMenuWindow.dispose();
			buttonMenuWindow = null;
			any = true;
		}
		if (menuOpenMode) {
			activeMenu.hide();
		}
		if (any && parentMenu != null) {
			parentMenu.hide();
		}
		if (activePaletteWindow != null && activePaletteWindow.isVisible()) {
			activePaletteWindow.setVisible(false);
			activePaletteWindow = null;
		}
		this.paletteOpenMode = false;
		this.menuOpenMode = false;
		// Returns focus to the document view, so the palette manager must hold a non-null view by
		// now.
		paletteManager.getView().requestFocusInWindow();
	}
	
	/**
	 * The active palette is closed only when a submenu window was actually open.
	 */
	public void hideSubmenu() {
	if (buttonSubmenuWindow != null) {
		// hide all of the buttons being shown
		buttonSubmenuWindow.setVisible(false);
		buttonSubmenuWindow.dispose();
		buttonSubmenuWindow = null;
		
		if (activePaletteWindow != null && activePaletteWindow.isVisible()) {
			activePaletteWindow.setVisible(false);
			activePaletteWindow = null;
			}
		}
	if (menuOpenMode) {
		activeMenu.hide();
		}
	}
	
	
	public void setActivePaletteWindow(JWindow window) {
		activePaletteWindow = window;
	}
	
	/**
	 * Searches the list of MathMLActionControllerCallers for this menu and returns
	 * the one which matches the button pressed.
	 */
	public WmiMathMLEditorPalette.MathMLActionControllerCaller
	findControllerCaller(AbstractButton button) {
		
		WmiMathMLEditorPalette.MathMLActionControllerCaller caller = null;
		for (int i = 0; i < actionControllerCallerList.size(); i++) {
			caller = 
				(WmiMathMLEditorPalette.MathMLActionControllerCaller)actionControllerCallerList.get(i);
			// The first caller that handles the button wins. Returns null when none does.
			if (caller.handlesButton(button)) {
				return caller;
			}
		}
		return null;
	}
	
	/**
	 * The JPanel that actually contains the displayed buttons. 
	 * 
	 */
	public class WmiMathMLButtonMenuPanel extends JPanel {
			
		WmiMathMLButtonMenuPanel() {
			super();
		}
		
		public WmiMathMLEditorPaletteManager getPaletteManager() {
			return WmiMathMLEditorButtonMenu.this.paletteManager;
		}

		/**
		 * Each button gets its own GridBag panel, filling both ways with weight 1, so it stretches
		 * to fill its slot in the BoxLayout.
		 */
		public void addMenuItem(AbstractButton button) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			JPanel filledPanel = new JPanel(gridBagLayout);
			
			// filledPanel is not registered with this layout, so this returns a copy of the
			// default constraints.
			GridBagConstraints constraints = gridBagLayout.getConstraints(filledPanel);
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			
			gridBagLayout.setConstraints(button, constraints);
			filledPanel.add(button);
			
			this.add(filledPanel);
		}
	}
	
	public class WmiMathMLButtonListener implements ActionListener, MouseListener {
		private AbstractButton menuItem;
		private JWindow paletteWindow;
		// submenu that this buttonListener can trigger
		private WmiMathMLEditorButtonMenu menu;
		// view that should be used for the submenu
		private WmiMathMLEditorDocumentView view;
		
		
		public WmiMathMLButtonListener(AbstractButton item, JWindow paletteBar) {
			this.menuItem = item;
			this.paletteWindow = paletteBar;
			this.menu = null;
			this.view = null;
		}

		public void setMenu(WmiMathMLEditorButtonMenu menu, WmiMathMLEditorDocumentView view) {
			this.menu = menu;
			this.view = view;
		}

		public void actionPerformed(ActionEvent e) {
			Point p = null;		
			// hide currently open submenu even if the user hovered over a button without children
			if (menuOpenMode && activeMenu != menu) {
				activeMenu.hideSubmenu();
			}
			
			// If it was a submenu button that was pressed, show the submenu
			// containing the popup menu items
			if (menu != null) {
				if(e != null){
					AbstractButton button = (AbstractButton)e.getSource();
					activeButton = button;
					
					// palette submenu position info
					int buttonX = (int)activeButton.getLocationOnScreen().getX();
					int buttonY = (int)activeButton.getLocationOnScreen().getY();
					int buttonHalfWidth = Math.round(activeButton.getWidth()/2);
					int buttonHeight = button.getHeight();
					
					menu.showSubmenu(view, buttonX + buttonHalfWidth, buttonY + buttonHeight);
					menuOpenMode = true;
					activeMenu = menu;
				}
			}
			// Otherwise show the button's palette.
			else {
				// Hide the palette of another button if one is open.
				if (activePaletteWindow != null && activePaletteWindow != paletteWindow) {
						activePaletteWindow.setVisible(false);
				}
				
				if (activePaletteWindow == null || activePaletteWindow != paletteWindow) {
					if (paletteWindow != null) {
						
						int x = (int)menuItem.getLocationOnScreen().getX();
						int y = (int)menuItem.getLocationOnScreen().getY();
						int width = menuItem.getWidth();
						int height = menuItem.getHeight();
						
						// show the palette below the button
						p = new Point(x + width/3, y + height);
						paletteWindow.setLocation(p);
						
						paletteWindow.pack();
						paletteWindow.setVisible(true);
						paletteWindow.toFront();
					}
				}
						
				// Set even when this button has no palette, so the menu stays in palette mode and
				// hovering keeps switching palettes.
				activePaletteWindow = paletteWindow;
				paletteOpenMode = true;
			}
		}

		public void mouseClicked(MouseEvent e) {
			// The stub event carries the clicked component as its source, with id 0 and an empty
			// command. Top-level palette buttons go through actionPerformed. Other buttons go to
			// their registered caller, and clicks with no caller are ignored.
			ActionEvent stub = new ActionEvent(e.getComponent(), 0, "");
			if (e.getComponent() instanceof WmiMathMLPaletteButtonFactory.TopLevelPaletteButton) {
				actionPerformed(stub);
			}
			else {
				WmiMathMLEditorPalette.MathMLActionControllerCaller caller = findControllerCaller((AbstractButton)e.getComponent());
				if(caller != null)
					caller.actionPerformed(stub);
			}
		}

		public void mouseEntered(MouseEvent e) {
			// Hover switches palettes only after a click has opened one (paletteOpenMode). Before
			// that, hovering does nothing.
			if (paletteOpenMode == true) {
				
				// if a palette was already open for another button,
				// hide it, since one palette is always open.
				if (paletteOpenMode == true && activePaletteWindow != null) {
					activePaletteWindow.setVisible(false);
					if (RuntimePlatform.isMac()) {
						buttonMenuWindow.toFront();
					}
					activePaletteWindow = null;
				}
				
				if (activePaletteWindow == null || activePaletteWindow != paletteWindow) {
					if (paletteWindow != null) {
						
						int x = (int)menuItem.getLocationOnScreen().getX();
						int y = (int)menuItem.getLocationOnScreen().getY();
						int width = menuItem.getWidth();
						int height = menuItem.getHeight();
						
						// show the palette below the button
						Point p = new Point(x + width/3, y + height);
						paletteWindow.setLocation(p);
						paletteWindow.pack();
						paletteWindow.setVisible(true);
						paletteWindow.toFront();
					}
			
					// A button without a palette leaves none open but keeps hover mode on.
					activePaletteWindow  = paletteWindow;
				}
			}
		}

		public void mouseExited(MouseEvent e) {}

		public void mousePressed(MouseEvent e) {}

		public void mouseReleased(MouseEvent e) {}
	}
}
