package com.tallezo.mathdoc.dialog;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMessageDialog extends WmiDialog {

    private final String resourcePath;
    private String message = "";
    private int messageType = JOptionPane.PLAIN_MESSAGE;
    private int optionType = JOptionPane.DEFAULT_OPTION;

    public WmiMessageDialog(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    protected String getResourcePath() {
        return resourcePath;
    }

    /** The message is a key of the dialog's bundle. */
    public void setMessage(String key) {
        message = mapResourceKey(key);
    }

    /** 101 is an error, 102 a warning, 103 a question; others plain information. */
    public void setMessageType(int type) {
        messageType = (type == 101) ? JOptionPane.ERROR_MESSAGE : (type == 102) ? JOptionPane.WARNING_MESSAGE
            : (type == 103) ? JOptionPane.QUESTION_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
    }

    /** A JOptionPane option type (0: yes/no ... -1: OK only). */
    public void setOptionType(int type) {
        optionType = type;
    }

    /** Shows the message; returns the JOptionPane choice. */
    public int showDialog() {
        JOptionPane pane = new JOptionPane(message, messageType, optionType);
        JDialog dialog = pane.createDialog(getOwner(), getTitle());
        dialog.setVisible(true);
        dialog.dispose();
        Object value = pane.getValue();
        return (value instanceof Integer) ? ((Integer) value).intValue() : JOptionPane.CLOSED_OPTION;
    }
}
