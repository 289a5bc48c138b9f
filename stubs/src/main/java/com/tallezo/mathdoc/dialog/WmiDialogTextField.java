package com.tallezo.mathdoc.dialog;

import javax.swing.JTextField;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiDialogTextField extends JTextField {

    public WmiDialogTextField(int columns) {
        super(columns);
    }
}
