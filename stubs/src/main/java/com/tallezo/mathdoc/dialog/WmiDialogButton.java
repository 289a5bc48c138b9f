package com.tallezo.mathdoc.dialog;

import javax.swing.JButton;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiDialogButton extends JButton {

    public WmiDialogButton(String text) {
        super(text);
    }
}
