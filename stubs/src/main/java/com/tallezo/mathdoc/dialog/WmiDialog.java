package com.tallezo.mathdoc.dialog;

import com.tallezo.mathdoc.util.WmiResourcePackage;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiDialog extends JDialog {

    protected WmiDialogButton okButton;
    protected WmiDialogButton cancelButton;

    public WmiDialog() {
        this((Frame) null);
    }

    public WmiDialog(Frame owner) {
        super(owner, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public WmiDialog(Dialog owner) {
        super(owner, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /** The bundle the dialog's texts come from; null for none. */
    protected String getResourcePath() {
        return null;
    }

    /** The text under the key in the dialog's bundle, or the key itself. */
    protected String mapResourceKey(String key) {
        String text = WmiResourcePackage.getResourcePackage(getResourcePath()).getStringForKey(key);
        return (text != null) ? text : key;
    }

    /** Sets the title from the bundle (the text itself when it is no key). */
    public void setTitle(String key) {
        super.setTitle(mapResourceKey(key));
    }

    public void setTitle(String key, Object[] arguments) {
        super.setTitle((arguments != null) ? MessageFormat.format(mapResourceKey(key), arguments) : mapResourceKey(key));
    }

    /** Where subclasses put their components; layoutDialog calls it. */
    protected void addComponents() {
    }

    public void layoutDialog() {
        addComponents();
        pack();
        setLocationRelativeTo(getOwner());
    }

    protected WmiDialogButton createButton(String key) {
        return new WmiDialogButton(mapResourceKey(key));
    }

    protected WmiDialogLabel createLabel(String key) {
        return new WmiDialogLabel(mapResourceKey(key));
    }

    protected JRadioButton createRadioButton(String key) {
        return new JRadioButton(mapResourceKey(key));
    }

    protected WmiDialogButton createOKButton() {
        okButton = createButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okAction();
            }
        });
        getRootPane().setDefaultButton(okButton);
        return okButton;
    }

    protected WmiDialogButton createCancelButton() {
        cancelButton = createButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelAction();
            }
        });
        return cancelButton;
    }

    /** A panel with the OK and Cancel buttons (made here when still missing). */
    protected JPanel createDefaultButtonsPanel() {
        JPanel panel = new JPanel();
        panel.add((okButton != null) ? okButton : createOKButton());
        panel.add((cancelButton != null) ? cancelButton : createCancelButton());
        return panel;
    }

    protected void okAction() {
        dispose();
    }

    protected void cancelAction() {
        dispose();
    }
}
