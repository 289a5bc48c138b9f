package com.tallezo.mathdoc.controller.insert;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiInvalidModelInitializationException;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.math.WmiMathContext;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.model.math.WmiMathTableModel;
import com.tallezo.mathdoc.model.math.WmiMathTableModel.WmiMathTableDataModel;
import com.tallezo.mathdoc.model.math.WmiMathTableModel.WmiMathTableRowModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;

/**
 * Command that inserts a table row. Outside a table cell, it wraps the current model in a new
 * two-row, one-column table; inside a cell, it adds a full row below the current one.
 */
public class WmiInsertTableRowCommand extends InsertMathStructureCommand
{
    /**
     * Creates a new <code>WmiInsertTableRowCommand</code> instance using the default command name.
     */
    public WmiInsertTableRowCommand()
    {
        super("Insert.Tablerow");
    }

    public WmiInsertTableRowCommand(String commandName)
    {
        super(commandName);
    }

    public WmiInsertTableRowCommand(String commandName, boolean callMathHook)
    {
        super(commandName, callMathHook);
    }

    
    /**
     * @see com.tallezo.mathdoc.controller.insert.InsertMathStructureCommand#performInsert(com.tallezo.mathdoc.view.WmiMathDocumentView, com.tallezo.mathdoc.model.math.WmiMathContext)
     */
    protected boolean performInsert(WmiMathDocumentView docView, WmiMathContext mathContext) throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException, WmiNoUpdateAccessException
    {
        boolean inserted = false;
        WmiMathDocumentModel doc = (WmiMathDocumentModel) docView.getModel();
        WmiPositionMarker marker = docView.getPositionMarker();
        if (marker != null) {
            docView.setSelection(null);
            int offset = marker.getOffset();
            WmiModel positionParent = marker.getView().getModel();

            // Cell of the table we are in, if we are in a cell
            WmiCompositeModel cell = WmiModelUtil.findAncestorOfTag(positionParent, WmiModelTag.MATH_TABLE_CELL);
            if (cell == null) {
                // ADD TO TABLE
                WmiMathTableModel table = new WmiMathTableModel(doc);
                // ... row
                WmiMathTableRowModel origRow = new WmiMathTableRowModel(doc);
                WmiMathTableRowModel newRow = new WmiMathTableRowModel(doc);
                // ... original cell
                WmiMathTableDataModel origCell = new WmiMathTableDataModel(doc);
                // ... new cell
                WmiMathTableDataModel newCell = new WmiMathTableDataModel(doc);
                // Offset 0 puts the empty cell in the top row and the model in the bottom row. Any
                // other offset keeps the model on top with the empty cell below.
                if (offset == 0) {
                    origRow.appendChild(newCell);
                    newRow.appendChild(origCell);
                }
                else {
                    origRow.appendChild(origCell);
                    newRow.appendChild(newCell);
                }
                // ... placeholder
                WmiMathModel placeholder = createTablePlaceholder(doc, mathContext);
                newCell.appendChild(placeholder);
                // ... put it together
                table.appendChild(origRow);
                table.appendChild(newRow);
                // ... replace the 'old' model
                WmiCompositeModel parent = positionParent.getParent();
                int index = parent.indexOf(positionParent);
                // If the model is not found in its parent, nothing is replaced and false is
                // returned.
                if (index >= 0) {
                    // The model's slot is replaced before the model is moved into origCell, since
                    // the index was taken while it was still attached.
                    parent.replaceChild(table, index);
                    // .. shift 'old' model to proper cell
                    origCell.appendChild(positionParent);
                    selectModel(docView, placeholder);
                    doc.update(getResource(5));
                    inserted = true;
                }
            }
            else {
                // We're inside a table cell.  It may be one of several table cells, or it may be one
                // cell in an entire table.  The end result is supposed to be that an extra row is inserted in this position here.

                // check for a rectangular table
                inserted = insertRow(docView, cell, mathContext);
            }
        }

        return inserted;
    }

    /**
     * Adds a row of width placeholder cells directly after the row holding position. Returns false
     * without changes when the rows do not all have the same number of cells.
     */
    private boolean insertRow(WmiMathDocumentView docView, WmiModel position, WmiMathContext mathContext) throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException, WmiNoUpdateAccessException
    {
        boolean inserted = true;
        WmiCompositeModel row = position.getParent();
        WmiCompositeModel table = row.getParent();
        WmiMathDocumentModel doc = position.getDocument();
        
        // The table must be 'rectangular', which means its height and width must be consistent
        int height = table.getChildCount();
        int width = row.getChildCount();
        // Stays -1 unless position's row is found among the table's children; the insert below
        // needs a found row.
        int index = -1;
        for (int i = 0; i < height; i++) {
            WmiCompositeModel tableRow = (WmiCompositeModel) table.getChild(i);
            if (tableRow.getChildCount() != width) {
                // non-rectangular can't work in this case
                inserted = false;
                break;
            }
            else if (position.getParent() == tableRow) {
                // keep track of where the insert should be
                index = i;
            }
        }
        
        if (inserted && index >= 0) {
            // Example: with position in row 0 of a 3-row table, the new row goes in at index 1 and
            // the old rows 1 and 2 move down to 2 and 3.
            index++;//new row goes after current position
            // create a model to fill into the table
            WmiCompositeModel [] tableData = new WmiCompositeModel[width];
            for (int i = 0; i < width; i++) {
                WmiMathModel modelToFill = createTablePlaceholder(doc, mathContext);
                tableData[i] = new WmiMathTableDataModel(doc);
                tableData[i].addChild(modelToFill, 0);
            }
            
            try {
                // The row is built from all its cells at once. If the row model rejects them, the
                // error is logged and nothing is added or selected.
                WmiMathTableRowModel newRow = new WmiMathTableRowModel(doc, tableData);
                table.addChild(newRow, index);
                // Selects the placeholder in the first cell of the new row.
                selectModel(docView, tableData[0].getChild(0));
                doc.update(getResource(5));
            }
            catch (WmiInvalidModelInitializationException e) {
                WmiErrorLog.log(e);
            }
        }
        
        return inserted;
    }

}
