package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.components.WmiComboBox;
import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.dialog.WmiDialog;

import java.util.StringTokenizer;

import javax.swing.JFrame;

/**
 * Provides a superclass for all format commands that change math characteristics.
 */
public abstract class WmiFormatMathCommand extends WmiCommand
{
    /**
     * Commands use this bundle, while their dialogs use the separate Dialog bundle below.
     */
    private final static String RESOURCE_LOCATION = "com.tallezo.mathdoc.controller.format.resources.Format";

    public WmiFormatMathCommand(String cmdName)
    {
        super(cmdName);
    }

    public WmiFormatMathCommand(String cmdName, boolean saveOnFocusChange)
    {
        super(cmdName, saveOnFocusChange);
    }

    /**
     * Retrieves the resource path to be used with this <code>WmiFormatMathCommand</code>.
     *
     * @return The resource path to be used with this <code>WmiFormatMathCommand</code>.
     */
    protected String getResourcePath()
    {
        return WmiFormatMathCommand.RESOURCE_LOCATION;
    }

    /**
     * Provides a superclass for all dialogs associated with the Format commands.
     */
    public abstract class WmiFormatDialog extends WmiDialog
    {
        private final static String RESOURCE_PATH = "com.tallezo.mathdoc.controller.format.resources.Dialog";

        /**
         * Only okAction sets this flag and nothing shown resets it, so it stays true if the same
         * dialog is shown again.
         */
        private boolean changeApproved = false;

        /**
         * Creates a new <code>WmiFormatDialog</code> with the specified parent frame.
         *
         * @param frame The parent frame for the dialog.
         */
        public WmiFormatDialog(JFrame frame)
        {
            super(frame);
        }

        /**
         * Retrieves the resource path to be used with this <code>WmiFormatDialog</code>.
         *
         * @return The resource path to be used with this <code>WmiFormatDialog</code>.
         */
        protected String getResourcePath()
        {
            return WmiFormatDialog.RESOURCE_PATH;
        }

        /**
         * Responds whenever the user approves the changes by pressing the OK button.
         */
        protected void okAction()
        {
            // The flag is set before the base OK handling runs, so it is already true by the time
            // that handling closes the dialog.
            this.changeApproved = true;
            super.okAction();
        }

        /**
         * Indicates whether the user approved the changes made in the dialog.
         *
         * @return A value of <code>true</code> if the user pressed the OK button or <code>false</code> if the user
         *         pressed <b>Cancel</b> or closed the dialog.
         */
        protected boolean wasChangeApproved()
        {
            return this.changeApproved;
        }

        /**
         * Creates an editable combo box using the specified content.
         *
         * @param items The content for the combo box.
         *
         * @return An editable combo box using the specified content.
         */
        protected WmiComboBox createFormatComboBox(String[] items)
        {
            WmiComboBox combo = new WmiComboBox(items, null);
            // The box is editable so that a value missing from the resource list can be typed in.
            combo.setEditable(true);
            return combo;
        }

        /**
         * Maps the item list associated with the specified root key to a list of strings that can be used by
         * a combo box.
         *
         * @param rootKey The key for the resource string holding the whitespace-delimited item list.
         * @param selectedItem The currently selected item.  It will be added to the front of the list if it is
         *                     not present.
         *
         * @return The item list associated with the root key.
         */
        protected String[] mapItemList(String rootKey, String selectedItem)
        {
            String items = mapResourceKey(rootKey);
            // Items are split on StringTokenizer's default whitespace delimiters.
            StringTokenizer st = new StringTokenizer(items);
            String[] itemArray = new String[st.countTokens()];
            boolean itemFound = false;
            int i = 0;
            while (st.hasMoreTokens()) {
                final String nextToken = st.nextToken();
                // Comparison stops after the first match. A null selection never matches.
                if ((!itemFound) && (selectedItem != null)) {
                    itemFound = selectedItem.equals(nextToken);
                }
                itemArray[i++] = nextToken;
            }
            // The selection is put first rather than appended. For example, the list "8 10 12"
            // with "11" selected gives {"11","8","10","12"}, while "10" leaves the list unchanged.
            // An empty list gives {"11"}, and a null selection adds a leading null entry.
            if (!itemFound) {
                String[] temp = new String[itemArray.length + 1];
                System.arraycopy(itemArray, 0, temp, 1, itemArray.length);
                temp[0] = selectedItem;
                itemArray = temp;
            }
            return itemArray;
        }
    }
}
