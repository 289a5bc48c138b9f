/*
 * Builds a modal warning box whose title and button text come from MessageUtilities, which shows
 * the key itself when the bundle lacks it. The message sits in a read-only text area, and the OK
 * button and the window's close box both dispose of the dialog, which ends its modal wait.
 */
package applets.util;

import applets.MessageUtilities;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

/**
 * A modal AWT dialog that shows a warning (lines split at "\n") with an OK button.
 */
public class WarningDialog extends Dialog {

	public WarningDialog(Frame owner, String message, Locale locale) {
		super(owner, MessageUtilities.getMessage(locale, "WarningDialog.Title"), true);
		setLayout(new BorderLayout());
		TextArea text = new TextArea(message, 8, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
		text.setEditable(false);
		add(text, BorderLayout.CENTER);
		Button ok = new Button(MessageUtilities.getMessage(locale, "WarningDialog.OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		Panel buttons = new Panel();
		buttons.add(ok);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		// pack sizes the dialog to the 8-row, 50-column text area plus the button row; the caller
		// still has to show it.
		pack();
	}
}
