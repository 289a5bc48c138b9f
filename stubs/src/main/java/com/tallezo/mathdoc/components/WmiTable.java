package com.tallezo.mathdoc.components;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiTable extends JTable {

    public WmiTable(TableModel model) {
        super(model);
    }
}
