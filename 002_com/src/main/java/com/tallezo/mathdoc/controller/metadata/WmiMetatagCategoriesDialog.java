package com.tallezo.mathdoc.controller.metadata;

import com.tallezo.mathdoc.components.WmiTable;
import com.tallezo.mathdoc.dialog.WmiDialog;
import com.tallezo.mathdoc.dialog.WmiDialogButton;
import com.tallezo.mathdoc.model.WmiMetatagCategory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The dialog box that is used to view and edit metatag categories.
 * The dialog implements:
 * <UL>
 * <LI>Adding new categories.</LI>
 * <LI>Editing category names.</LI>
 * <LI>Adding new attributes, to a currently selected category.</LI>
 * <LI>Removing attributes from a currently selected category.</LI>
 * <LI>Editing attribute names and data of a currently selected category.</LI>
 * </UL>
 */
public class WmiMetatagCategoriesDialog extends WmiDialog
    implements TableModelListener
{
    /**
     * getResourcePath hands this bundle to WmiDialog. The "MTCD_" keys passed to setTitle and
     * createButton belong to it.
     */
    protected final static String RESOURCE_PATH = "com.tallezo.mathdoc.controller.metadata.resources.Metadata";
    /**
     * Preferred viewport width of the category list, in pixels. Only the width is forced; the
     * table keeps its own preferred height.
     */
    protected final static int    CATEGORY_COLUMN_WIDTH = 200;
    /**
     * The category table has a single column, so every category object lives at index 0.
     */
    protected final static int    CATEGORY_COLUMN_INDEX = 0;

    /**
     * The UI component used to maintain the list of category names.
     */
    private WmiTable           mtCategoryTable = null;
    /**
     * Used to ensure the mtCategoryTable gets scrollbars (if needed).
     */
    private JScrollPane        mtCategoryScrollPane = null;
    /**
     * The UI component used to maintain the list of attributes for the selected category.
     */
    private WmiMetatagAttributeTable  mtAttributesTable = null;
    /**
     * Used to ensure mtAttributesTable gets scrollbars (if needed).
     */
    private JScrollPane        mtAttributesScrollPane = null;
    /**
     * Button that, when pressed, adds a new category to the existing set.
     */
    private WmiDialogButton    mtAddCategoryBtn = null;
    /**
     * Button that, when pressed, ends any category name edit in progress.
     */
    private WmiDialogButton    mtRemoveCategoryBtn = null;
    /**
     * Button that, when pressed, adds an attribute to the currently selected category.
     */
    private WmiDialogButton    mtAddAttributeBtn = null;
    /**
     * Button that, when pressed, removes the currently selected attribute from the
     * category list.
     */
    private WmiDialogButton    mtRemoveAttributeBtn = null;
    /**
     * Button that, when pressed, discards any changes that were made and returns
     * control to the calling dialog.
     */
    private WmiDialogButton    mtCancelBtn = null;
    /**
     * Button that, when pressed, commits any changes that were made and returns
     * control to the calling dialog.
     */
    private WmiDialogButton    mtOKBtn = null;
    /**
     * The manager of the data (categories and their attributes) that were used and
     * possibly edited in this dialog.
     */
    private WmiMetadataManager dMgr = null;
    /**
     * Copy of the categories from dMgr; written back to dMgr when the user
     * presses OK.
     */
    private HashMap            categoryTableCopy = null;
    /**
     * True only if the user accepted the edits with OK.
     */
    private boolean            applyEdits = false;

    /**
     * Basic constructor.
     */
    public WmiMetatagCategoriesDialog(JFrame parent, WmiMetadataManager dataManager)
    {
        super(parent);
        
        dMgr = dataManager;
        // The copy must exist before createDialogComponents runs, because the category rows are
        // filled from it.
        categoryTableCopy = dMgr.getCategoryListCopy();

        this.setTitle("MTCD_Title");
        // The panel builders read the buttons and scroll panes created here, so these must exist
        // before the dialog is laid out.
        this.createDialogComponents();
        this.layoutDialog();
    }

    /**
     * Entry method for starting the dialog.
     *
     * @return <code>true</code> if the user accepted the changes;
     * otherwise <code>false</code>
     */
    public boolean editCategories()
    {
        this.show();

        // applyEdits is set by okAction or cancelAction, so the result means something only once
        // show has returned.
        return applyEdits;
    }


    /**
     * Adds the dialog components to the dialog.  This method overrides and implements
     * the <code>WmiDialog</code> version.
     */
    protected void addComponents()
    {
        Container root = this.getContentPane();
        // Along X_AXIS the category panel sits on the left and the attribute panel on the right,
        // 10 pixels apart.
        root.setLayout(new BoxLayout(root, BoxLayout.X_AXIS));

        root.add(this.createCategoryPanel());
        root.add(Box.createHorizontalStrut(10));
        root.add(this.createAttributePanel());
    }

    /**
     * The resource bundle identifier for the strings used in the dialog.
     * This method over(re)rides and implements the <code>WmiDialog</code>
     * version of this method.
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
        // Category Table
        WmiCatListTableModel tblModel = new WmiCatListTableModel();
        mtCategoryTable = new WmiTable(tblModel);
        // The custom editor renames the WmiMetatagCategory in the cell, so the cell keeps the
        // category object and does not end up holding a plain String.
        mtCategoryTable.getColumnModel().getColumn(CATEGORY_COLUMN_INDEX).setCellEditor(new WmiMetatagCategoryNameCellEditor());
        // Column reordering is off so the category column always stays at CATEGORY_COLUMN_INDEX.
        mtCategoryTable.getTableHeader().setReorderingAllowed(false);
        // Single selection, so that newSelectionAction loads the attributes of exactly one
        // category.
        mtCategoryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mtCategoryTable.getSelectionModel().addListSelectionListener(new WmiCatListSelectionListener());
        Dimension d = mtCategoryTable.getPreferredScrollableViewportSize();
        d.width = CATEGORY_COLUMN_WIDTH;
        mtCategoryTable.setPreferredScrollableViewportSize(d);

        mtCategoryScrollPane = new JScrollPane(mtCategoryTable,
                                               ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                               ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // Attribute Table
        mtAttributesTable = new WmiMetatagAttributeTable();
        mtAttributesScrollPane = new JScrollPane(mtAttributesTable,
                                                 ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        Dimension attrSize = mtAttributesTable.getPreferredScrollableViewportSize();
        // The attribute table is 20 pixels taller than the category list. With the JTable default
        // viewport height of 400, that gives 420.
        attrSize.height = d.height + 20;
        mtAttributesTable.setPreferredScrollableViewportSize(attrSize);


        // Buttons
        this.mtAddCategoryBtn = this.createButton("MTCD_AddCategory");
        this.mtAddCategoryBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    addCategoryAction();
                }
            });

        this.mtRemoveCategoryBtn = this.createButton("MTCD_RemoveCategory");
        this.mtRemoveCategoryBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    removeCategoryAction();
                }
            });

        this.mtAddAttributeBtn = this.createButton("MTCD_AddAttribute");
        // The attribute table is given the button itself. The listener added below only commits a
        // category name edit that is still open.
        mtAttributesTable.setAddButton(mtAddAttributeBtn);
        this.mtAddAttributeBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Commits any category name still being typed before the attribute list
                    // changes.
                    stopCategoryEdit();
                }
            });

        this.mtRemoveAttributeBtn = this.createButton("MTCD_RemoveAttribute");
        mtAttributesTable.setDeleteButton(mtRemoveAttributeBtn);
        this.mtRemoveAttributeBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    stopCategoryEdit();
                }
            });

        this.mtCancelBtn = this.createCancelButton();
        this.mtOKBtn = this.createOKButton();


        // Insert the categories
        WmiMetatagCategory cat;
        // TreeSet sorts the categories by their natural ordering, so WmiMetatagCategory must be
        // Comparable. Categories that compare equal collapse into a single row.
        TreeSet categories = new TreeSet(this.categoryTableCopy.values());
        Iterator iter = categories.iterator();
        // Rows are inserted before this dialog registers as a model listener, so the initial load
        // fires no tableChanged.
        while (iter.hasNext()) {
            cat = (WmiMetatagCategory)iter.next();
            // Each row holds the category object itself. The default renderer displays its
            // toString.
            tblModel.insertRow(tblModel.getRowCount(), new Object[] { cat });
        }
        // Row 0 is selected only when at least one category was loaded. JTable throws
        // IllegalArgumentException when asked to select row 0 of an empty table.
        if (tblModel.getRowCount() > 0) {
            mtCategoryTable.setRowSelectionInterval(0, 0);
        }

        // Add a listener to update when a change is made in the cell editor.
        mtCategoryTable.getModel().addTableModelListener(this);
    }


    /**
     * Encapsulates the components that assist in category management.  These
     * components consist of the list of categories and a small set of
     * buttons to manage the list content.
     *
     * @return The panel designed to assist with category name editing.
     */
    private JPanel createCategoryPanel()
    {
        JPanel result = new JPanel();

        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));

        // BoxLayout aligns children by their alignment values. Giving the scroll pane and the
        // button panel 0 keeps them flush with each other.
        mtCategoryScrollPane.setAlignmentX(0);
        mtCategoryScrollPane.setAlignmentY(0);
        result.add(mtCategoryScrollPane);

        // Every call puts the shared add and remove category buttons into a new panel. A Swing
        // component has only one parent, so the panel built last keeps them.
        result.add(this.createCategoryEditButtonPanel());

        return result;
    }


    /**
     * Encapsulates the components that assist in attribute management.  These
     * components consist of the list of attributes for the currently-selected
     * category, a small set of buttons to manage the list content, and
     * OK/Cancel buttons for the dialog.
     *
     * @return The panel designed to assist with category attribute editing.
     */
    private JPanel createAttributePanel()
    {
        JPanel result = new JPanel();

        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));

        mtAttributesScrollPane.setAlignmentX(0);
        mtAttributesScrollPane.setAlignmentY(0);
        result.add(mtAttributesScrollPane);

        result.add(this.createAttributeButtonPanel());

        return result;
    }


    /**
     * Lays out the category buttons, the attribute buttons and the OK/Cancel
     * buttons along a single row.
     *
     * @return The panel containing all of the dialog's buttons.
     */
    private JPanel createButtonPanel()
    {
        JPanel result = new JPanel();

        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

        result.add(this.createCategoryEditButtonPanel());
        result.add(Box.createHorizontalGlue());
        result.add(this.createAttributeButtonPanel());
        result.add(Box.createHorizontalGlue());
        result.add(this.createOkCancelButtonPanel());

        return result;
    }


    /**
     * Creates a panel that manages the buttons for managing the list of attributes
     * belonging to the currently-selected category, along with the OK/Cancel
     * buttons.  These buttons appear along the horizontal axis of this panel.
     *
     * @return The panel containing the attribute and OK/Cancel buttons.
     */
    private JPanel createAttributeButtonPanel()
    {
        JPanel result = new JPanel();

        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
        result.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        result.add(this.createAttributeEditButtonPanel());
        result.add(Box.createHorizontalGlue());
        result.add(this.createOkCancelButtonPanel());

        // Maintain the button panel as far down as possible.
        result.setAlignmentX(0);
        result.setAlignmentY(1);
        return result;
    }


    /**
     * Creates a panel that holds the buttons for managing the list of
     * categories.  These buttons appear along the horizontal axis of this panel.
     *
     * @return The panel containing the appropriate category management buttons.
     */
    private JPanel createCategoryEditButtonPanel()
    {
        JPanel result = new JPanel();

        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

        result.add(this.mtAddCategoryBtn);
        result.add(this.mtRemoveCategoryBtn);

        result.setAlignmentX(0);
        result.setAlignmentY(1);
        return result;
    }


    /**
     * Creates a panel that manages the buttons for adding/removing attribute
     * values for the currently-selected category.  These buttons appear along the
     * horizontal axis of this panel.
     *
     * @return The panel containing the appropriate attribute management buttons.
     */
    private JPanel createAttributeEditButtonPanel()
    {
        JPanel result = new JPanel();

        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

        result.add(this.mtAddAttributeBtn);
        result.add(this.mtRemoveAttributeBtn);

        return result;
    }

    /**
     * Creates a panel that contains the control buttons to accept or reject the
     * dialog settings.
     *
     * @return The panel containing the OK/Cancel buttons.
     */
    private JPanel createOkCancelButtonPanel()
    {
        return this.createDefaultButtonsPanel();
    }


    public void tableChanged(TableModelEvent evt)
    {
        if (evt.getSource() == mtCategoryTable.getModel()) {

            int row = evt.getFirstRow();
            int col = evt.getColumn();


            // row >= 0 skips header and structure events, where HEADER_ROW is -1. The column test
            // skips whole-row events, where getColumn is ALL_COLUMNS (-1).
            if (evt.getType() == TableModelEvent.UPDATE &&
                row >= 0 &&
                col == CATEGORY_COLUMN_INDEX) {

                // Extract the category from the table
                Object obj = mtCategoryTable.getValueAt(row, col);
                // Stopping the name editor first stores a String in the cell and then puts the
                // category back. The String event is dropped here.
                WmiMetatagCategory cat = (obj instanceof WmiMetatagCategory) ? (WmiMetatagCategory)obj : null;

                if (cat != null) {
                    // We only care about changes to the category name, so update as such.
                    String name = mtCategoryTable.getValueAt(row, col).toString();
                    if (name != null) {
                        cat.setName(name);
                    }
                }
            }
        }
    }

    /**
     * Adds a new category to the table model and starts editing its name.
     */
    protected void addCategoryAction()
    {
        WmiMetatagCategory cat = new WmiMetatagCategory();

        WmiCatListTableModel tblModel = (WmiCatListTableModel)mtCategoryTable.getModel();
        tblModel.insertRow(tblModel.getRowCount(), new Object[] { cat });

        // Put the cursor/editor in the category name field.
        int newRow = tblModel.getRowCount()-1;

        // Selecting the row fires the selection listener, so the attribute table switches to the
        // new category before the name editor opens.
        mtCategoryTable.setRowSelectionInterval(newRow, newRow);
        mtCategoryTable.requestFocus();
        mtCategoryTable.editCellAt(newRow, CATEGORY_COLUMN_INDEX);
    }

    /**
     * Ends any category name edit in progress.
     */
    protected void removeCategoryAction()
    {
        this.stopCategoryEdit();
    }


    /**
     * A new selection within the category list prompts the attributes table to
     * clear out the existing set, and load in the set of attributes associated
     * to the new category.
     *
     * @see WmiMetatagAttributeTable#unloadTable()
     * @see WmiMetatagAttributeTable#reloadTable()
     */
    protected void newSelectionAction(int row)
    {
        // Unloading first ends the attribute edits of the previous category before the table is
        // pointed at another one.
        mtAttributesTable.unloadTable();

        WmiMetatagCategory cat = (WmiMetatagCategory)mtCategoryTable.getValueAt(row, 0);
        // If the cell holds null, the attribute table is left empty.
        if (cat != null) {
            mtAttributesTable.setMetadata(cat);
        }
    }


    /**
     * Stops any edit of a category name that is in progress, committing the
     * edited value.
     */
    protected void stopCategoryEdit()
    {
        TableCellEditor ed = mtCategoryTable.getCellEditor();
        // With no edit in progress getCellEditor returns null and nothing is done.
        if (ed != null) {
            ed.stopCellEditing();
        }
    }

    /**
     * Commits any pending edits and replaces the manager's category list with
     * the categories in the table.
     *
     * @see WmiMetatagAttributeTable#unloadTable()
     */
    protected void okAction()
    {
        // If the category name is currently being edited, we want to complete that action
        // so that the changes are picked up.
        stopCategoryEdit();
        // Do the same with any currently-being-edited attribute.
        mtAttributesTable.unloadTable();
        // stopCategoryEdit runs before the rows are read, so a name still being typed is stored
        // under its new key.
        applyEdits = true;

        // Write out the changes, this time to the manager proper.
        categoryTableCopy.clear();
        WmiMetatagCategory cat;
        Object obj;
        for (int n=0; n < mtCategoryTable.getRowCount(); n++) {
            obj = mtCategoryTable.getValueAt(n, CATEGORY_COLUMN_INDEX);
            cat = (obj instanceof WmiMetatagCategory) ? (WmiMetatagCategory)obj : null;
            // The map is keyed by name. If two rows share a name, only the later row survives.
            categoryTableCopy.put(cat.getName(), cat);
        }

        // The manager receives the edited categories only on this OK path. Cancel never reaches
        // it.
        dMgr.replaceCategoryList(categoryTableCopy);
        super.okAction();
    }

    /**
     * Flags the return state of this dialog as <code>false</code>, indicating that
     * the category edits made should not have impact on the metatag involved; it
     * is not considered an error if the edits are still written out, but they will
     * have no impact.
     *
     * @see WmiDialog#cancelAction
     */
    protected void cancelAction()
    {
        applyEdits = false;
        super.cancelAction();
    }


    /**
     * Edits the name of the WmiMetatagCategory in a cell in place. The same instance stays in the
     * table after editing.
     */
    protected class WmiMetatagCategoryNameCellEditor extends DefaultCellEditor
    {
        public JTextField fld = null;
        private WmiMetatagCategory activeEditValue = null;
        private JTable activeEditTable = null;
        private int activeEditRow;
        private int activeEditCol;

        public WmiMetatagCategoryNameCellEditor()
        {
            super(new JTextField());
            fld = (JTextField)getComponent();
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int col)
        {
            // Only category values are tracked. Other values can still be edited as text, but
            // stopping renames nothing.
            if (value instanceof WmiMetatagCategory) {
                activeEditValue = (WmiMetatagCategory)value;
                activeEditTable = table;
                activeEditRow = row;
                activeEditCol = col;
            }

            fld.setText(value.toString());

            return fld;
        }

        public boolean stopCellEditing()
        {
            // super.stopCellEditing lets JTable store the editor's String in the cell. Only after
            // that is the name applied and the category object restored by setValueAt.
            boolean stopped = super.stopCellEditing();
            if (stopped) {
                Object obj = getCellEditorValue();
                if (activeEditValue != null) {
                    // Update the editors internal representation so that the edit field is
                    // displayed correctly when editing resumes.
                    activeEditValue.setName(obj.toString());
                    // Ensure the table (model) displays the edit correctly.
                    activeEditTable.setValueAt(activeEditValue, activeEditRow, activeEditCol);
                }

                // Cleared so that a later stop on a non-category cell cannot rename this category
                // again.
                activeEditValue = null;
            }

            return stopped;
        }

        public void cancelCellEditing()
        {
            super.cancelCellEditing();
            // After a cancel the category keeps its old name, and the next stop will not touch it.
            activeEditValue = null;
        }
    }


    protected class WmiCatListSelectionListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent evt)
        {
            // Events fired while the selection is still adjusting are ignored, so the attributes
            // load once per final selection.
            if (!evt.getValueIsAdjusting()) {
                ListSelectionModel lsm = (ListSelectionModel)evt.getSource();
                // An empty selection leaves the attribute table showing the last selected
                // category.
                if (!lsm.isSelectionEmpty()) {
                    // In single selection mode the minimum index is the one selected row.
                    newSelectionAction(lsm.getMinSelectionIndex());
                }
            }
        }
    }


    /**
     * Table model whose rows each hold one WmiMetatagCategory in a single "Category" column.
     */
    protected static class WmiCatListTableModel extends DefaultTableModel
    {
        private static final int      TABLE_COLUMNS = 1;
        private static final String[] COLUMN_HEADINGS = {
            "Category"
        };

        public int getColumnCount()
        {
            // The column count is fixed at 1, whatever column identifiers DefaultTableModel holds.
            return TABLE_COLUMNS;
        }

        public String getColumnName(int n)
        {
            // Any index past the single column gets a null heading.
            if (n < TABLE_COLUMNS) {
                return COLUMN_HEADINGS[n];
            } else {
                return null;
            }
        }

        public boolean isCellEditable(int row, int col)
        {
            // Every cell is editable, so the name editor opens on any category row.
            return true;
        }
    }

}
