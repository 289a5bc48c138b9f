package com.tallezo.mathdoc.controller.metadata;

import com.tallezo.mathdoc.dialog.WmiDialog;
import com.tallezo.mathdoc.dialog.WmiDialogButton;
import com.tallezo.mathdoc.dialog.WmiDialogLabel;
import com.tallezo.mathdoc.dialog.WmiDialogTextField;
import com.tallezo.mathdoc.model.WmiMetatag;
import com.tallezo.mathdoc.model.WmiMetatagCategory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The dialog to handle editing of the metatag properties: label, category, and
 * category data fields.  Kept as its own class, so that it can be launched easily
 * (called explicitly) to contain the editing process.
 */
public class WmiMetatagEditorDialog extends WmiDialog
    implements ItemListener
{
    /**
     * Same bundle as the categories dialog. The "MTED_" keys are looked up in it.
     */
    protected final static String RESOURCE_PATH = "com.tallezo.mathdoc.controller.metadata.resources.Metadata";
    private   final static int    LABEL_FIELD_WIDTH = 35;
    private   final static int    LBL_CAT_PANEL_ROWS  = 2;
    private   final static int    LBL_CAT_PANEL_COLS  = 2;
    private   final static int    LBL_CAT_PANEL_TOP_MARGIN = 0;
    private   final static int    LBL_CAT_PANEL_LEFT_MARGIN = 0;
    private   final static int    LBL_CAT_PANEL_X_PADDING = 0;
    private   final static int    LBL_CAT_PANEL_Y_PADDING = 20;

    /**
     * The label associated to the metatag label field.
     */
    private WmiDialogLabel     mtLabelLbl = null;
    /*
     * The label associated to the category combo.
     */
    private WmiDialogLabel     mtCategoryLbl = null;
    /**
     * A label containing the word "Attributes", indicating to the user the
     * appropriate attribute option area.
     */
    private WmiDialogLabel     mtAttributesLbl = null;
    /**
     * The text field holding the label of the metatag.
     */
    private WmiDialogTextField mtLabelFld = null;
    /**
     * The field to allow the user to choose the category to which the current metadata
     * tag belongs.  Clicking on one of the combo's items will trigger a table refresh
     * to show the attribute list matching the selected category.
     */
    private JComboBox          mtCategoryCombo = null;
    /**
     * The table of attributes associated to the metatag.
     */
    private WmiMetatagAttributeTable mtAttrTable;
    /**
     * A scrollable pane to contain the table -- required to make the table viewable in
     * a tabular form.
     */
    private JScrollPane        mtTablePane;
    /**
     * A button to bring up the dialog for the category manager.
     */
    private WmiDialogButton    mtNewCategoryBtn = null;
    /**
     * The button to allow the user to add an additional attribute value to the attribute
     * table.
     */
    private WmiDialogButton    mtAddAttributeBtn = null;
    /**
     * The button to allow the user to remove the selected attribute value from the
     * attribute table.
     */
    private WmiDialogButton    mtRemoveAttributeBtn = null;
    /**
     * The button used to accept the changes.
     * @see WmiDialogButton#WmiDialogButton
     */
    private WmiDialogButton    mtOKBtn = null;
    /**
     * The button used to reject the changes.
     * @see WmiDialogButton#WmiDialogButton
     */
    private WmiDialogButton    mtCancelBtn = null;

    /**
     * Kept so the categories dialog opened from here gets the same owner frame.
     */
    private JFrame parentFrame    = null;
    /**
     * The metadata data manager for the document, to provide a reference to the
     * current set of metadata tags, categories and attributes therein.
     */
    private WmiMetadataManager dataMgr;
    private WmiMetatag         srcTag = null;
    private WmiMetatag         dstTag = null;
    private boolean            tagEdited = false;
    /**
     * True while the combo is changed by code, so itemStateChanged does not treat that change as
     * the user picking a category.
     */
    private boolean            categoryComboIsUpdating = false;


    public WmiMetatagEditorDialog(JFrame frame, WmiMetadataManager manager, WmiMetatag tag)
    {
        super(frame);

        this.parentFrame = frame;
        dataMgr = manager;
        this.srcTag = tag;
        // All edits go to dstTag. srcTag changes only in okAction, so Cancel leaves the caller's
        // tag as it was.
        this.dstTag = tag.copyTag();

        this.setTitle("MTED_Title");

        this.createDialogComponents();
        this.layoutDialog();
    }


    /**
     * Main editor entry method, called to initiate a modal dialog, based on the
     * specified tag, to collect the editing choices of the user.
     *
     * @return <code>true</code> if the user indicated that the changes were to be
     * applied to the document; <code>false</code> otherwise (i.e., the editor
     * was cancelled by the user.)
     */
    public boolean editTag()
    {
        this.show();

        return tagEdited;
    }

    /**
     * Builds the dialog layout.  Each component within the label/category panel is
     * managed by some <code>GridBagLayout</code> constraints object to
     * spread out the information and buttons.  It is assumed that the elements of
     * each row of the editor are placed left-to-right, such that the last element
     * on each row is a button, and the remaining element of that row is a field
     * component that will be stretched to accomodate the remaining space.
     */
    protected void addComponents()
    {
        GridBagLayout dialogLyt = new GridBagLayout();
        this.getContentPane().setLayout(dialogLyt);
        GridBagConstraints constraints = new GridBagConstraints();

        //-------------------------------------------------------------
        // Row 1 -- The label row + button
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(0, 0, 8, 8);
        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.gridwidth = 1;
        this.getContentPane().add(this.mtLabelLbl, constraints);

        constraints.gridx = 1;
        constraints.gridwidth = 5;
        this.getContentPane().add(this.mtLabelFld, constraints);

        //-------------------------------------------------------------
        // Row 2
        constraints.gridy = 1;

        constraints.gridx = 0;
        constraints.gridwidth = 1;
        constraints.weightx = 0.1;
        this.getContentPane().add(this.mtCategoryLbl, constraints);
        constraints.weightx = 1.0;

        constraints.gridx = 1;
        constraints.gridwidth = 4;
        this.getContentPane().add(this.mtCategoryCombo, constraints);

        constraints.gridx = 5;
        constraints.gridwidth = 1;
        constraints.weightx = 0.1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.LINE_END;
        this.getContentPane().add(this.mtNewCategoryBtn, constraints);

        //-------------------------------------------------------------
        // Row 3 -- The table
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.weightx = 1.0;
        constraints.gridy = 2;
        constraints.gridx = 0;
        constraints.gridwidth = 6;

        this.getContentPane().add(mtTablePane, constraints);


        //-------------------------------------------------------------
        // Row 4 -- Buttons Row
        constraints.gridy = 3;
        constraints.insets = new Insets(11, 0, 0, 8);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.1;
        constraints.gridx = 0;
        constraints.gridwidth = 5;
        constraints.anchor = GridBagConstraints.LINE_START;
        this.getContentPane().add(this.createEditButtonPanel(), constraints);


        constraints.weightx = 0.1;
        constraints.gridx = 5;
        constraints.gridwidth = 2;
        constraints.anchor= GridBagConstraints.LINE_END;
        this.getContentPane().add(this.createDefaultButtonsPanel(), constraints);
    }


    /**
     * The resource bundle identifier for the strings used in the dialog.
     */
    protected String getResourcePath()
    {
        return RESOURCE_PATH;
    }


    /**
     * Initializes all available buttons, text fields, and labels inherent in the
     * dialog.
     */
    protected void createDialogComponents()
    {
        // Labels, fields
        mtLabelLbl = this.createLabel("MTED_Label");
        mtCategoryLbl = this.createLabel("MTED_Category");
        mtAttributesLbl = this.createLabel("MTED_Attributes");

        mtLabelFld = new WmiDialogTextField(LABEL_FIELD_WIDTH);
        // An empty name shows the "<default>" text. okAction writes the field back, and leaving
        // that text untouched keeps the name empty.
        if (this.dstTag.getName().length() == 0) {
            this.mtLabelFld.setText("<default>");
        } else {
            this.mtLabelFld.setText(this.dstTag.getName());
        }

        mtCategoryCombo = new JComboBox();
        // The combo is filled before the item listener is attached, so the initial fill never
        // calls changeCategory.
        resyncCategoriesCombo(true);
        mtCategoryCombo.addItemListener(this);

        // Attribute table
        mtAttrTable = new WmiMetatagAttributeTable(this.dstTag);
        mtTablePane = new JScrollPane(this.mtAttrTable,
                                      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Buttons
        this.mtNewCategoryBtn = this.createButton("MTED_EditCategories");
        this.mtNewCategoryBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    newCategoryAction();
                }
            });

        mtAddAttributeBtn = this.createButton("MTED_AddAttribute");
        mtAttrTable.setAddButton(mtAddAttributeBtn);

        mtRemoveAttributeBtn = this.createButton("MTED_RemoveAttribute");
        mtAttrTable.setDeleteButton(mtRemoveAttributeBtn);

        mtCancelBtn = this.createCancelButton();
        mtOKBtn = this.createOKButton();
    }


    /**
     * Creates a panel that manages the buttons for editing the attributes
     * belonging to the tag.
     *
     * @return The panel containing the appropriate edit buttons.
     */
    private JPanel createEditButtonPanel()
    {
        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

        result.add(this.mtAddAttributeBtn);
        result.add(this.mtRemoveAttributeBtn);

        return result;
    }

    /**
     * Optionally refills the combo with the manager's category names, then selects the tag's
     * category. The update flag is held for the whole call.
     */
    private void resyncCategoriesCombo(boolean repopulateList)
    {
        categoryComboIsUpdating = true;

        this.dstTag.getCategory();

        if (repopulateList) {
            mtCategoryCombo.removeAllItems();
            String catName;
            // Items are names, not category objects, so the matching below and in changeCategory
            // is done by string.
            for (Object category : dataMgr.getCategoryList()) {
                catName = category.toString();
                mtCategoryCombo.addItem(catName);
            }
        }

        boolean found = false;
        int n, itemCount = mtCategoryCombo.getItemCount();
        Object item = null;
        for (n=0; n < itemCount; n++) {
            item = mtCategoryCombo.getItemAt(n);
            if (item == null) {
                continue;
            }
            if (item.toString().equals(this.dstTag.getCategory())) {
                found = true;
                break;
            }
        }

        // If the tag's category is not in the list, the combo keeps whatever selection it had.
        if (found) {
            mtCategoryCombo.setSelectedItem(dstTag.getCategory());
        }

        categoryComboIsUpdating = false;
    }

    private void resyncCategoriesCombo()
    {
        resyncCategoriesCombo(false);
    }


    protected void changeCategory(String catName)
    {
        // Proceeds when the tag has no category yet, or when the name differs. A null name with an
        // existing category changes nothing.
        boolean proceed = false;

        String cat = this.dstTag.getCategory();
        if (cat == null) {
            proceed  = true;
        } else if (catName != null) {
            proceed = !cat.equals(catName);
        }

        if (proceed) {
            // keepData defaults to 1 and is passed to setCategory. 0 means the tag is left
            // unchanged. The dialog is asked only when the target category has attributes.
            int keepData = 1;
            WmiMetatagCategory category = dataMgr.findCategory(catName);
            if (category != null) {
                if (category.getAttributeCount() > 0) {
                    keepData = new WmiCategoryChangeDialog(this).runDialog();
                }
            } else {
                // An unknown name gives 0. The resync below then moves the combo back to the tag's
                // current category.
                keepData = 0;
            }

            if (keepData != 0) {
                dstTag.setCategory(category, keepData);
            }
            resyncCategoriesCombo();
            mtAttrTable.reloadTable();
        }
    }


    /**
     * Opens the category editor and, if its edits were applied, refreshes the
     * category combo box.
     */
    protected void newCategoryAction()
    {
        WmiMetatagCategoriesDialog catDlg = new WmiMetatagCategoriesDialog(parentFrame, dataMgr);
        if (catDlg.editCategories()) {
            // Categories may have been added or renamed, so the list is rebuilt and the tag's
            // category reselected.
            resyncCategoriesCombo(true);
        }
    }


    /*
     * Implementation of ItemListener to handle combo box selections.  Primarily, this
     * is only concerned with selection events when the user (and not the program) is
     * selecting an item from the combo list.
     */
    public void itemStateChanged(ItemEvent evt)
    {
        if (evt.getSource() == this.mtCategoryCombo) {
            if (!categoryComboIsUpdating) {
                // JComboBox also fires a DESELECTED event for the old item. Only the SELECTED
                // event triggers a category change.
                if (evt.getID() == evt.ITEM_STATE_CHANGED && evt.getStateChange() == evt.SELECTED) {
                    // Fire a change to the combo's selected item.
                    Object item = mtCategoryCombo.getSelectedItem();
                    if (item != null) {
                        changeCategory(item.toString());
                    }
                }
            }
        }
    }

    /**
     * Flags the return state of this dialog as <code>false</code>, indicating that
     * the tag changes should not be propagated to the tag proper.
     *
     * @see WmiDialog#cancelAction
     */
    protected void cancelAction()
    {
        this.tagEdited = false;

        super.cancelAction();
    }


    /**
     * Updates the metatag, and all objects associated, with the contents of the
     * text field, as necessary.
     */
    protected void okAction()
    {
        String name = this.mtLabelFld.getText();
        if (this.dstTag.getName().length() == 0 && "<default>".equals(name)) {
            name = "";
        }
        this.dstTag.setName(name);
        Object selectedCategory = mtCategoryCombo.getSelectedItem();
        if (selectedCategory != null) {
            this.dstTag.setCategory(selectedCategory.toString());
        }

        // Unloading ends attribute edits in progress before dstTag is copied into srcTag.
        mtAttrTable.unloadTable();
        // This is the only place srcTag receives the edited values.
        srcTag.reloadFromTag(this.dstTag);
        this.tagEdited = true;

        super.okAction();
    }

}
