package com.tallezo.mathdoc.controller.metadata;

import com.tallezo.mathdoc.components.WmiTable;
import com.tallezo.mathdoc.dialog.WmiMessageDialog;
import com.tallezo.mathdoc.model.WmiMetadataContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
 * <code>WmiMetaTagAttributeTable</code>
 *   a wrapper around a table that encapsulates the 
 *   necessary methods for dealing with metadata attributes
 */
class WmiMetatagAttributeTable extends WmiTable
{
    /** <code>String</code> constant containing the resources file path */
    protected static final String RESOURCE_PATH = "com.tallezo.mathdoc.controller.metadata.resources.Metadata";
    /** <code>int</code> constant containing the number of columns in the table */
    private static final int TABLE_COLUMNS = 2;
    
    /**
     * Indexed by column number; its length has to match TABLE_COLUMNS because getColumnName relies
     * on it.
     */
    private static final String[] COLUMN_HEADINGS = {
        "Attribute Name", "Value" 
    };
    
    private static final int NAME_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;
    
    private static final String NEW_ATTRIBUTE_NAME = "New Attribute";
   
    // variables
    
    // custom table model
    
    private WmiMetatagAttributeTableModel myModel = null;
    
    // data model
    private WmiMetadataContainer myData;
    
    // counter used when ceating unique names
    private int nextUnamedCounter;

    // references to external buttons
    private JButton addButton = null;
    private JButton deleteButton = null;
    
    /**
     * <code>WmiMetatagAttributeTable</code> the constructor sets up the table
     */
    public WmiMetatagAttributeTable(WmiMetadataContainer inputData, JButton inAddButton, JButton inDeleteButton)
    {
    	// call the constructor
        super(new WmiMetatagAttributeTableModel());
        
        // super was given a WmiMetatagAttributeTableModel, so this cast holds.
        myModel = (WmiMetatagAttributeTableModel)this.getModel(); // extract the model
        
        // handle the over-rides
        this.getColumnModel().getColumn(NAME_COLUMN).setCellEditor(new WmiMetatagAttributeNameCellEditor());
        
        this.setRowSelectionAllowed(true);
        this.getTableHeader().setReorderingAllowed(false);   
        
        setAddButton(inAddButton);
        setDeleteButton(inDeleteButton);
        
        // Never reset by reloadTable, so generated names keep counting up for the life of the
        // table.
        nextUnamedCounter = 0;
        
        // myData must be set before reloadTable. When it is null, the table is only emptied.
        this.myData = inputData;
        
        // ask the table to re-display the contents
        
        reloadTable();
    }
    
    public WmiMetatagAttributeTable(WmiMetadataContainer inputData)
    {
    	this(inputData,null,null);      
    }
    
    public WmiMetatagAttributeTable()
    {
        this(null,null,null);
    }
    
    
    /**
     * Sets the add button that is used in the action listener
     * 
     * @param inAddButton button to add to the control
     **/
    public void setAddButton(JButton inAddButton)
    {
        if (inAddButton != null)
        {
	        this.addButton = inAddButton;
	        
	        // A listener is added only when the button has none. This keeps repeated calls with
	        // the same button from adding twice, but a button that already has a listener never
	        // triggers addAttribute.
	        if ( this.addButton.getActionListeners().length == 0)
	        {
	        	this.addButton.addActionListener( new ActionListener()
		        {
		           public void actionPerformed(ActionEvent inEvent)
		           {
		               addAttribute();
		           }
		        });
	        }
        }
    }
    
    
    /**
     * Sets the delete button that is used in the action listener
     * 
     * @param inDeleteButton button to add to the control
     **/
    public void setDeleteButton(JButton inDeleteButton)
    {
        if (inDeleteButton != null)
        {
	        this.deleteButton = inDeleteButton;
	        
	        if ( this.deleteButton.getActionListeners().length == 0)
	        {
	        	this.deleteButton.addActionListener( new ActionListener()
		        {
		           public void actionPerformed(ActionEvent inEvent)
		           {
		               deleteSelectedAttribute();
		           }
		        }); 
	        }
	        
	        // disable the button until a row is selected
	        this.deleteButton.setEnabled(false);
        }
    }

    /**
     * <code>addAttribute</code> a method to forcibly add an
     *   attribute to the table.
     *   
     * @param inName <code>String</code> name of the attribute to add
     * @param inValue <code>String</code>  value associated with the 
     *                attribute
     */
    public void addAttribute(String inName, String inValue)
    {
        // add a row with the given name and value
        String inputName = WmiMetadataContainer.getMetadataSafeString(inName);
        String inputValue = WmiMetadataContainer.getMetadataSafeString(inValue);
        // Rows are always appended at the end; names are not checked for duplicates here.
        myModel.insertRow(myModel.getRowCount(),new Object[]{inputName,inputValue});
    }
    
    /**
     * <code>addAtrribute</code> a method to add a new attribute
     *    to the table (using the default name and value) while
     *    checking to see that the name doesn't alreay exist.
     */
    public void addAttribute()
    {
        String attributeName = NEW_ATTRIBUTE_NAME;
        
        // make sure that we are not using a duplicate name
        boolean done = false;
        
        while (!done)
        {
            // generate the name of the attribute to add
            attributeName = (nextUnamedCounter == 0)? NEW_ATTRIBUTE_NAME : NEW_ATTRIBUTE_NAME + " " + nextUnamedCounter;
            nextUnamedCounter += 1;
            
            // assume the name is unique until a duplicate is found
            done = true;
            
            // check to see if we need to go again
            for (int j = 0; j < this.getRowCount(); j+=1)
            {
                if (getValueAt(j,0).toString().equals(attributeName))
                {
                    done = false; // if we find a duplicate name, don't advance
                    break;
                }
            }
        }
  
        addAttribute(attributeName,null);
    }
    
    /**
     * <code>deleteSelectedAttribute</code> a method to delete the
     *   currently selected attribute. In the event that multiple
     *   attributes are selected only the first selected row is deleted
     */
    public void deleteSelectedAttribute()
    {
        // determine the selected row
        int selectedRow = this.getSelectedRow();
        
        // -1 means no row is selected, so nothing is deleted.
        if (selectedRow >= 0)
        {
            myModel.removeRow(selectedRow);
            
            // pick a new row to select
            if (myModel.getRowCount() > 0)
            {
                // select the row now at the same position, or the last row
                selectedRow = (selectedRow < myModel.getRowCount() )? selectedRow : myModel.getRowCount() -1;
                this.setRowSelectionInterval(selectedRow,selectedRow);
            }
        }
    }
    
    /**
     * <code>reloadTable</code> a method to forceably re-load the table
     *   from the metadata container. Note that it removes all rows
     *   before adding the necessary ones to the table.
     */
    public void reloadTable()
    {
        // remove all the rows
        int rowCount = myModel.getRowCount();
        
        // Row 0 is removed each time because the remaining rows shift up. rowCount is read once,
        // before the loop starts.
        for(int j = 0; j < rowCount; j+=1)
        {
            myModel.removeRow(0);   
        }
        
        // reload the table if there is anything to load
        if( myData != null)
        {
        
        	// Copying the keys into a TreeSet lists the rows in natural String order.
        	SortedSet keys = new TreeSet(myData.getAttributeKeySet());
        	
	        for(Iterator iter = keys.iterator(); iter.hasNext();)
	        {
	            String key = (String)iter.next();
	            addAttribute(key,myData.getAttribute(key)); 
	        }
        }
    }
    
    /**
     * <code>unloadTable</code> a method to store the attribute information
     *   in the metadata container.
     */
    public void unloadTable()
    {
        if( myData != null)
        {
        	// The container is emptied and rebuilt from the rows in table order. Both columns are
        	// cast to String.
        	myData.removeAllAttributes();
        
        	for(int j = 0; j < getRowCount(); j+=1)
        	{
            	String key = (String)getValueAt(j,0);
            	String value = (String)getValueAt(j,1);
            
            	myData.addAttribute(key,value);
        	}
        }
    }
    
    /**
     * <code>getMetadata</code> get method to fetch the reference to the
     *   metadata container being used by the table
     * @return <code>WmiMetadataContainer</code> the metadata container 
     *   used by the table.
     */
    public WmiMetadataContainer getMetadata()
    {
        return this.myData;
    }
    
    /**
     * <code>setMetadata</code> set method to change the metadata container
     *   being used by the table.
     * @param inData the metadata container
     */
    public void setMetadata(WmiMetadataContainer inData)
    {
        // Passing the same container again does not reload; call reloadTable to refresh from it.
        if (this.myData != inData)
        {
            this.myData = inData;
            reloadTable();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    public void tableChanged(TableModelEvent inEvent)
    {
        // determine region which has changed
        int firstRow = inEvent.getFirstRow();
        int column = inEvent.getColumn();
        
        // Only single-cell updates reach the container. Inserts, deletes and whole-table changes
        // are skipped, and so are updates with ALL_COLUMNS or HEADER_ROW, which are both -1.
        if ( inEvent.getType() == TableModelEvent.UPDATE && firstRow >= 0 && column >= 0)
        {
            // update has occured on the column in question

            // determine the name
            String inputName = this.getValueAt(firstRow, 0).toString();

            // determine the value
            String inputValue = this.getValueAt(firstRow, 1).toString();

            if (inputName != null && myData != null)
            {
                // Sent under the row's current name. After a rename, the entry stored under the
                // old name is not touched here.
                myData.changeAttribute(inputName, inputValue);
            }
        }
           
        // super runs after the container has been updated.
        super.tableChanged(inEvent);
    }
    
    /**
     * <code>valueChanged</code> listener for a change in the slection
     *    used to disable/enable the delete button
     *    
     * @param inEvent the change event that was fired
     */
    public void valueChanged(ListSelectionEvent inEvent)
    {
        // use the selected row to see if we enable the delete button 
        if (deleteButton != null)
        {
            deleteButton.setEnabled(this.getSelectedRow() >= 0);
        }
        
        super.valueChanged(inEvent);
    }
    
    /**
     * <code>getDuplicateAttributeWarning</code> a method implemented to
     *   help deal with validating the attribute table
     * @return <code>WmiMessageDialog</code> the warning shown when a duplicate name
     *   is provided
     */
    private WmiMessageDialog getDuplicateAttributeWarning()
    {
        WmiMessageDialog duplicateWarning = new WmiMessageDialog(RESOURCE_PATH);
        duplicateWarning.setModal(true);
        duplicateWarning.setMessageType(102);
        duplicateWarning.setOptionType(0);
        
        duplicateWarning.setMessage("MTTE_Warn_Duplicate_Attr_Name");
        
        return duplicateWarning;
    }
    
    /**
     * <code>getEmptyAttributeNameWarning</code> a method implemented to 
     *   help deal with validating the attribute table
     * @return <code>WmiMessageDialog</code> the warning shown when an
     *   empty name is provided
     */
    private WmiMessageDialog getEmptyAttributeNameWarning()
    {
        WmiMessageDialog emptyWarning = new WmiMessageDialog(RESOURCE_PATH);
        emptyWarning.setModal(true);
        emptyWarning.setMessageType(102);
        emptyWarning.setOptionType(0);
        
        emptyWarning.setMessage("MTTE_Warn_Empty_Attr_Name");
        
        return emptyWarning;
    } 
    
    // inner class to handle the validation of the name regarding
    //   emptiness and uniqueness
    
    protected class WmiMetatagAttributeNameCellEditor extends DefaultCellEditor
    {
        public WmiMetatagAttributeNameCellEditor()
        {
            super(new JTextField());
        }
        
        
        /**
         * <code>stopCellEditing</code> method overridden to give feedback to the 
         *   user about name validity by prompting for another name
         */
        public boolean stopCellEditing()
        {
            // determine the input string
            String inputString = (String)this.getCellEditorValue();
            // perform each check
            
            boolean inputIsNull = inputString == null;
            // Empty means null or zero length; a name made only of spaces counts as non-empty.
            boolean inputIsEmpty = inputIsNull || inputString.length() == 0;
            boolean inputIsDuplicate = false;
            
            if (! inputIsEmpty)
            {
                for(int k = 0; k < getRowCount(); k+=1)
                {
                    // The row being edited is taken to be the selected row and is skipped, so an
                    // unchanged name does not match itself.
                    if(k != getSelectedRow())
                    {
                        if (getValueAt(k,0).toString().equals(inputString))
                        {
                            inputIsDuplicate = true;
                        }
                    }
                }
            }
            
            // Returning false keeps the editor open, so the user has to change the name before
            // leaving the cell.
            boolean returnValue = false;
            
            // perform the tests in order
            if (inputIsEmpty)
            {
                // show the warning
                getEmptyAttributeNameWarning().showDialog();
            }
            else if (inputIsDuplicate)
            {
                getDuplicateAttributeWarning().showDialog();
            }
            else
            {
                // just do the standard behaviour because the name change was acceptable
                returnValue = super.stopCellEditing();
            }
            return returnValue;
        }
    }
    
    /**
     * <code>WmiMetatagTableModel</code> inner class extends the
     *  default implementation of <code>DefaultTableModel</code>
     *  to provide the necessary properties of two columns.
     */
    protected static class WmiMetatagAttributeTableModel extends DefaultTableModel
    {
        public WmiMetatagAttributeTableModel()
        {
            super();
        }

        /**
         * <code>getColumnCount</code> forcibly sets the number of columns
         *  to the internal constant <code>TABLE_COLUMNS</code>
         *  
         * @return <code>int</code> the number of columns desired by the table as 
         *  given by the internal constant
         */
        public int getColumnCount()
        {
            return TABLE_COLUMNS;
        }
        
        /**
         * <code>getColumnName</code> over-ridden so that we can set custom column headings.
         * 
         * @param column <code>int</code> the column index.
         * 
         * @return <code>String</code> the heading of the column passed in. if the column index is incorrect
         *    then a null string is returned.
         */
        public String getColumnName(int column)
        {
            // Column indexes of TABLE_COLUMNS and above return null.
            if (column < TABLE_COLUMNS)
                return COLUMN_HEADINGS[column];
            else
                return null;
        }


        /**
         * <code>isCellEditable</code> all cells are editable.
         *
         * @param row <code>int</code> row index to edit.
         * @param column <code>int</code> column index to edit.
         * @return <code>boolean</code> true if cell editing is allowed
         */
        public boolean isCellEditable(int row, int column)
        {
            // Both the name and the value cells are editable in every row.
            return true;
        }
        
        
    }    
}
