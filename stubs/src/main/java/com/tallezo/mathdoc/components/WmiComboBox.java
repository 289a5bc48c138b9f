package com.tallezo.mathdoc.components;

import javax.swing.JComboBox;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiComboBox extends JComboBox {

    public WmiComboBox(Object[] items, String toolTip) {
        super(items);
        setToolTipText(toolTip);
    }
}
