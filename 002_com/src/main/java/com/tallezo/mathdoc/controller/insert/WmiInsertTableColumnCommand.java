package com.tallezo.mathdoc.controller.insert;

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
 * Command that inserts a table column at the caret. Outside a table cell, it wraps the current
 * model in a new one-row table with two cells; inside a cell, it adds a whole column.
 */
public class WmiInsertTableColumnCommand extends InsertMathStructureCommand
{
    public WmiInsertTableColumnCommand()
    {
        super("Insert.Tablecolumn");
    }

    public WmiInsertTableColumnCommand(String commandName)
    {
        super(commandName);
    }

    public WmiInsertTableColumnCommand(String commandName, boolean callMathHook)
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
            // Any selection is cleared first; on success the new placeholder becomes the
            // selection.
            docView.setSelection(null);
            int offset = marker.getOffset();
            WmiModel positionParent = marker.getView().getModel();

            // Cell of the table we are in, if we are in a cell
            WmiCompositeModel cell = WmiModelUtil.findAncestorOfTag(positionParent, WmiModelTag.MATH_TABLE_CELL);
            if (cell == null) {
                // ADD TO TABLE
                WmiMathTableModel table = new WmiMathTableModel(doc);
                // ... row
                WmiMathTableRowModel row = new WmiMathTableRowModel(doc);
                // ... original cell
                WmiMathTableDataModel origCell = new WmiMathTableDataModel(doc);
                // ... new cell
                WmiMathTableDataModel newCell = new WmiMathTableDataModel(doc);
                // Offset 0 means the caret is at the start of the model, so the empty cell goes to
                // its left. Any other offset puts the empty cell on the right.
                if (offset == 0) {
                    row.appendChild(newCell);
                    row.appendChild(origCell);
                }
                else {
                    row.appendChild(origCell);
                    row.appendChild(newCell);
                }
                // ... placeholder
                WmiMathModel placeholder = createTablePlaceholder(doc, mathContext);
                newCell.appendChild(placeholder);
                // ... put it together
                table.appendChild(row);
                // ... replace the 'old' model
                WmiCompositeModel parent = positionParent.getParent();
                int index = parent.indexOf(positionParent);
                // If the model is not among its parent's children, nothing is replaced, the built
                // table is dropped and false is returned.
                if (index >= 0) {
                    // The table takes the model's slot before the model is moved into origCell,
                    // because the index was looked up while the model was still in its parent.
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
                // cell in an entire table.  The end result is supposed to be that an extra column is inserted in this position here.

                // check for a rectangular table
                inserted = insertColumn(docView, cell, mathContext, offset == 0);
            }
        }

        return inserted;
    }

    /**
     * Adds one placeholder cell to every row, at the column of position or just right of it.
     * Returns false, changing nothing, when any row's cell count differs from the count in
     * position's row. Example: in a 3x2 table with position in column 1 and onLeft false, index
     * becomes 2, each row gains a cell at its end, and the result is 3x3.
     */
    private boolean insertColumn(WmiMathDocumentView docView, WmiModel position, WmiMathContext mathContext, boolean onLeft) throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException, WmiNoUpdateAccessException
    {
        boolean inserted = true;
        WmiCompositeModel row = position.getParent();
        WmiCompositeModel table = row.getParent();
        WmiMathDocumentModel doc = position.getDocument();
        
        // The table must be 'rectangular', which means its height and width must be consistent
        int height = table.getChildCount();
        int width = row.getChildCount();
        // Every child of the table is treated as a composite row; the first row with a different
        // width stops the check.
        for (int i = 0; i < height; i++) {
            if (((WmiCompositeModel) table.getChild(i)).getChildCount() != width) {
                // non-rectangular can't work
                inserted = false;
                break;
            }
        }
        
        if (inserted) {
            // find the position where we need to insert the new column
            int index = row.indexOf(position);
            if (!onLeft) {
                index++;
            }
            // create a model to fill into the table
            WmiModel[] modelToFill = new WmiModel[height];
            for (int i = 0; i < height; i++) {
                modelToFill[i] = createTablePlaceholder(doc, mathContext);
                WmiCompositeModel tableRow = (WmiCompositeModel) table.getChild(i);
                WmiMathTableDataModel tableData = new WmiMathTableDataModel(doc);
                tableData.addChild(modelToFill[i], 0);
                tableRow.addChild(tableData, index);
            }
            // The placeholder in the first row is selected, whichever row the caret was in.
            selectModel(docView, modelToFill[0]);
            doc.update(getResource(5));
        }
        
        return inserted;
    }

}
