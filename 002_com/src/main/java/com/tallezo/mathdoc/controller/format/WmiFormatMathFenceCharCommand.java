package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.components.WmiComboBox;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.math.WmiMathFencedModel;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The <code>WmiFormatMathFenceCharCommand</code> class allows the user to specify the
 * opening, closing, and separator characters to use for a fenced expression.
 */
public class WmiFormatMathFenceCharCommand extends WmiFormatMathModelAttributeCommand {
    
    /**
     * Creates a new instance of <code>WmiFormatMathFenceCharCommand</code>.
     */
    public WmiFormatMathFenceCharCommand() {
        super("format.mfence.delim", WmiMathFencedModel.class);
    }
    
    /**
     * Modifies the attributes of the fence model.  For this, a dialog box
     * is presented to let the user edit the attribute's characters.
     * 
     * @param attributes the attributes to be modified
     * @return <code>attributes</code> with the appropriate modifications
     */
    public WmiAttributeSet modifyAttribute(WmiAttributeSet attributes) {
        // The current open, close and separator values are handed to the dialog, so its lists are
        // built around what the fence already uses.
        String open = (String)attributes.getAttribute("open");
        String close = (String)attributes.getAttribute("close");
        String separator = (String)attributes.getAttribute("separators");
        
        WmiFenceDialog dialog = new WmiFenceDialog(null, open, close, separator);
        dialog.show();
        // A cancelled dialog leaves the set untouched, but doCommand still stores the returned set
        // on the model and updates the document.
        if (dialog.wasChangeApproved()) {
            open = dialog.getOpen();
            close = dialog.getClose();
            separator = dialog.getSeparator();
            // The getters give "" when nothing is selected, so on approval all three keys are
            // always written with non-null strings.
            attributes.addAttribute("open", open);
            attributes.addAttribute("close", close);
            attributes.addAttribute("separators", separator);
        }
        return attributes;
    }
    
    /**
     * The <code>WmiFenceDialog</code> class displays a dialog box to the user
     * that lets them change the characters for a fenced expression.
     */
    public class WmiFenceDialog extends WmiFormatMathCommand.WmiFormatDialog {
        private static final String TITLE_KEY = "format.fence.title";
        private static final String OPEN_BRACKET_LABEL = "format.fence.open.label";
        private static final String SEPARATOR_CHAR_LABEL = "format.fence.separator.label";
        private static final String CLOSE_BRACKET_LABEL = "format.fence.close.label";
        private static final String OPEN_CHAR_LIST_KEY = "format.fence.open.characters";
        private static final String SEPARATOR_CHAR_LIST_KEY = "format.fence.separator.characters";
        private static final String CLOSE_CHAR_LIST_KEY = "format.fence.close.characters";
        
        private String open;
        private String close;
        private String separator;
        
        private WmiComboBox cbOpen;
        private WmiComboBox cbClose;
        private WmiComboBox cbSeparator;
        
        private String openChars[]; // array of items in open combo box
        private String closeChars[]; // array of items in close combo box
        private String sepChars[]; // array of items in separator combo box
        
        /**
         * Creates a new instance of <code>WmiFenceDialog</code>
         * 
         * @param frame the parent frame of the dialog
         * @param open the opening fence character
         * @param close the closing fence character
         * @param separator the separator character
         */
        public WmiFenceDialog(JFrame frame, String open, String close, String separator) {
            super(frame);
            
            // These must be stored before addComponents runs, because mapItemLists reads them to
            // build the combo box item arrays.
            this.open = open;
            this.close = close;
            this.separator = separator;
            
            this.setTitle(TITLE_KEY, null);
            this.layoutDialog();
        }
        
        /**
         * Adds the appropriate components to the dialog.
         */
        public void addComponents() {
            Container pane = this.getContentPane();
            pane.setLayout(new GridBagLayout());
            // One constraints object is reused for every add, so each component sets gridx and
            // gridy itself. The layout is labels in column 0 and combo boxes in column 1, with
            // rows 0 to 2 for open, separator and close.
            GridBagConstraints c = new GridBagConstraints();
            
            // The item arrays must exist before createFormatComboBox is called with them below.
            mapItemLists();
            
            // open bracket label and combo box
            c.gridx = 0;
            c.gridy = 0;
            String label = mapResourceKey(OPEN_BRACKET_LABEL);
            pane.add(new JLabel(label), c);
            cbOpen = createFormatComboBox(openChars);
            if (open != null) cbOpen.setSelectedItem(open);
            c.gridx = 1;
            c.gridy = 0;
            pane.add(cbOpen, c);
            
            // separator character label and combo box
            c.gridx = 0;
            c.gridy = 1;
            label = mapResourceKey(SEPARATOR_CHAR_LABEL);
            pane.add(new JLabel(label), c);
            cbSeparator = createFormatComboBox(sepChars);
            if (separator != null) cbSeparator.setSelectedItem(separator);
            c.gridx = 1;
            c.gridy = 1;
            pane.add(cbSeparator, c);
            
            // close bracket label and combo box
            c.gridx = 0;
            c.gridy = 2;
            label = mapResourceKey(CLOSE_BRACKET_LABEL);
            pane.add(new JLabel(label), c);
            cbClose = createFormatComboBox(closeChars);
            if (close != null) cbClose.setSelectedItem(close);
            c.gridx = 1;
            c.gridy = 2;
            pane.add(cbClose, c);
            
            // add the default buttons
            c.gridx = 0;
            c.gridy = 3;
            // The button panel spans both columns in row 3. Any component added later inherits
            // gridwidth 2 unless it is reset.
            c.gridwidth = 2;
            pane.add(createDefaultButtonsPanel(), c);
        }
        
        /** Creates the character arrays from the given properties and attributes */
        private void mapItemLists() {
            this.openChars = mapItemList(OPEN_CHAR_LIST_KEY, this.open);
            this.closeChars = mapItemList(CLOSE_CHAR_LIST_KEY, this.close);
            this.sepChars = mapItemList(SEPARATOR_CHAR_LIST_KEY, this.separator);
        }
        
        /**
         * Returns the open character.
         *
         * @return the opening fence character
         */
        public String getOpen() {
            Object obj = cbOpen.getSelectedItem();
            
            // Returns "" rather than null so the result can be stored as an attribute value
            // directly.
            return (obj != null) ? obj.toString() : "";
        }
        
        /**
         * Returns the closing character.
         *
         * @return the closing fence character
         */
        public String getClose() {
            Object obj = cbClose.getSelectedItem();
            
            return (obj != null) ? obj.toString() : "";
        }
        
        /**
         * Returns the separator character
         *
         * @return the separator character
         */
        public String getSeparator() {
            Object obj = cbSeparator.getSelectedItem();
            
            return (obj != null) ? obj.toString() : "";
        }
    }
}
