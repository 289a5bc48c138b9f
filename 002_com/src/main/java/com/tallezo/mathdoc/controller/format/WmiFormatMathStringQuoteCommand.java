/*
 * Lets the user pick the opening and closing quote strings of a math string model through a
 * dialog. modifyAttribute reads the "lquote" and "rquote" attributes and shows a WmiQuoteDialog
 * with one combo box for each. If the change is approved, both selections are written back. Before
 * building the combos, the dialog loads their choice lists from resource keys, passing the current
 * quote with each key.
 */
package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.components.WmiComboBox;
import com.tallezo.mathdoc.model.WmiAttributeSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class WmiFormatMathStringQuoteCommand extends WmiFormatMathModelAttributeCommand {

    public WmiFormatMathStringQuoteCommand() {
        // The model class is cached after the first lookup, as in the other format commands.
        super("format.ms.quotes", mathStringModelClass == null ? (mathStringModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiMathStringModel")) : mathStringModelClass);
    }
    static Class mathStringModelClass;

    public WmiAttributeSet modifyAttribute(WmiAttributeSet attrSet) {
        // Non-String values fail the cast. Missing ones are null and leave the combo selection
        // unset.
        String leftQuote = (String)attrSet.getAttribute("lquote");
        String rightQuote = (String)attrSet.getAttribute("rquote");

        WmiFormatMathStringQuoteCommand.WmiQuoteDialog dialog = new WmiFormatMathStringQuoteCommand.WmiQuoteDialog(null, leftQuote, rightQuote);
        dialog.show();

        if (dialog.wasChangeApproved()) {
            leftQuote = dialog.getLeft();
            rightQuote = dialog.getRight();

            // Both attributes are rewritten on approval. A combo with no selection stores an empty
            // string.
            attrSet.addAttribute("lquote", leftQuote);
            attrSet.addAttribute("rquote", rightQuote);
        }

        return attrSet;
    }

    /**
     * A simple class forname lookup without checked exceptions.
     * 
     * @param className The name of the class to load via Class.forName()
     * @return The loaded class.
     * @throws NoClassDefFoundError if the class cannot be found
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Wrapping the checked exception lets the lookup run inside the constructor's super
            // call.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }


    /**
     * Two labelled combo boxes for the open and close quote, plus a button row. getLeft and
     * getRight read the combos, so addComponents must have run first.
     */
    public class WmiQuoteDialog extends WmiFormatMathCommand.WmiFormatDialog {
        private static final String TITLE_KEY = "format.string.title";
        private static final String OPEN_QUOTE_LABEL = "format.string.open.label";
        private static final String CLOSE_QUOTE_LABEL = "format.string.close.label";

        private static final String OPEN_CHAR_LIST_KEY = "format.string.open.characters";
        private static final String CLOSE_CHAR_LIST_KEY = "format.string.close.characters";

        /**
         * The current quotes, used both to fetch the choice lists and to preselect the combos.
         */
        private String leftQuote;
        private String rightQuote;

        private WmiComboBox cbLeftQuote;
        private WmiComboBox cbRightQuote;
        
        private String[] openChars;
        private String[] closeChars;

        public WmiQuoteDialog(JFrame parent, String leftQuote, String rightQuote) {
            super(parent);

            this.leftQuote = leftQuote;
            this.rightQuote = rightQuote;

            this.setTitle(TITLE_KEY, null);

            // Build the contents of the dialog.
            this.layoutDialog();
        }

        public void addComponents() {
            this.getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            // The lists must exist before the combo boxes are created from them just below.
            this.mapItemLists();

            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            this.getContentPane().add(new JLabel(mapResourceKey(OPEN_QUOTE_LABEL)), gridBagConstraints);
            this.cbLeftQuote = this.createFormatComboBox(this.openChars);
            // A null quote leaves the combo's default selection in place.
            if (this.leftQuote != null) this.cbLeftQuote.setSelectedItem(this.leftQuote);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            this.getContentPane().add(cbLeftQuote, gridBagConstraints);

            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            this.getContentPane().add(new JLabel(mapResourceKey(CLOSE_QUOTE_LABEL)), gridBagConstraints);
            this.cbRightQuote = this.createFormatComboBox(this.closeChars);
            if (this.rightQuote != null) this.cbRightQuote.setSelectedItem(this.rightQuote);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            this.getContentPane().add(cbRightQuote, gridBagConstraints);

            // build the Apply/Cancel controls
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            // The buttons span both columns of the rows above.
            gridBagConstraints.gridwidth = 2;
            this.getContentPane().add(this.createDefaultButtonsPanel(), gridBagConstraints);
        }

        public void mapItemLists() {
            // Unlike the space dialog, which passes null, this passes the current value along with
            // each list key.
            this.openChars = this.mapItemList(OPEN_CHAR_LIST_KEY, this.leftQuote);
            this.closeChars = this.mapItemList(CLOSE_CHAR_LIST_KEY, this.rightQuote);
        }

        public String getLeft() {
            Object result = this.cbLeftQuote.getSelectedItem();
            // No selection yields "" rather than null, so modifyAttribute never writes null from
            // here.
            return (result != null ? result.toString() : "");
        }

        public String getRight() {
            Object result = this.cbRightQuote.getSelectedItem();
            return (result != null ? result.toString() : "");
        }
    }
}
