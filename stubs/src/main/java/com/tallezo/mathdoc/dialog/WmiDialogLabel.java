package com.tallezo.mathdoc.dialog;

import javax.swing.JLabel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiDialogLabel extends JLabel {

    public WmiDialogLabel(String text) {
        super(text);
    }
}
