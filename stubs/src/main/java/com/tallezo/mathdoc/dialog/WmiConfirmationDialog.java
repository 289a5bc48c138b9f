package com.tallezo.mathdoc.dialog;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiConfirmationDialog extends WmiDialog {

    public WmiConfirmationDialog(JFrame owner) {
        super(owner);
        initializeDialog();
    }

    public WmiConfirmationDialog(JDialog owner) {
        super(owner);
        initializeDialog();
    }

    /** Builds the dialog from createContentPanel and createDismissalButtons. */
    protected void initializeDialog() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createContentPanel(), BorderLayout.CENTER);
        getContentPane().add(createDismissalButtons(), BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }

    protected JPanel createContentPanel() {
        return new JPanel();
    }

    protected JPanel createDismissalButtons() {
        return createDefaultButtonsPanel();
    }
}
