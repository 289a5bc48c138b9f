package com.tallezo.mathdoc.model.math;

import com.tallezo.mathdoc.exception.WmiInvalidModelInitializationException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathTableModel extends WmiGenericMathModel {

    public static class WmiMathTableRowModel extends WmiGenericMathModel {

        public WmiMathTableRowModel(WmiMathDocumentModel document) {
            super(document, WmiModelTag.MATH_TABLE_ROW);
        }

        /** A row of the given cells. */
        public WmiMathTableRowModel(WmiMathDocumentModel document, WmiCompositeModel[] cells) throws WmiInvalidModelInitializationException, WmiNoWriteAccessException {
            this(document);
            for (int i = 0; i < cells.length; i++) {
                if (!(cells[i] instanceof WmiMathTableDataModel)) {
                    throw new WmiInvalidModelInitializationException(this);
                }
                appendChild(cells[i]);
            }
        }
    }

    public static class WmiMathTableDataModel extends WmiGenericMathModel {
        public WmiMathTableDataModel(WmiMathDocumentModel document) {
            super(document, WmiModelTag.MATH_TABLE_CELL);
        }
    }

    public WmiMathTableModel(WmiMathDocumentModel document) {
        super(document, WmiModelTag.MATH_TABLE);
    }
}
