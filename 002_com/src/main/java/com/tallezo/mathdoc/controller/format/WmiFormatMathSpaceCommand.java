/*
 * Lets the user edit the width, height and depth of a math space model through a dialog.
 * modifyAttribute reads the three WmiDimensionUnit attributes and hands them to a WmiSpaceDialog,
 * which prefills a number field and a unit combo box for each dimension. After the dialog is
 * shown, and only if the change was approved, the three values are rebuilt from the typed number
 * plus the selected unit and written back. The model class is loaded by name on first construction
 * and cached in a static field.
 */
package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.components.WmiComboBox;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.math.WmiDimensionUnit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class WmiFormatMathSpaceCommand extends WmiFormatMathModelAttributeCommand {

    /**
     * Passed to createDimension with every string built in produceValue.
     */
    private static final WmiDimensionUnit ZERO_UNIT = WmiDimensionUnit.createDimension("0.0em", null);

    public WmiFormatMathSpaceCommand() {
        // The model class is resolved by name the first time a command is built and reused
        // afterwards.
        super("format.mspace.dimension", mathSpaceModelClass == null ? (mathSpaceModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiMathSpaceModel")) : mathSpaceModelClass);
    }
    static Class mathSpaceModelClass;

    public WmiAttributeSet modifyAttribute(WmiAttributeSet attrSet) {
        // The casts throw ClassCastException if an attribute holds another type. A missing
        // attribute gives null, which the dialog shows as an empty field with no preselected unit.
        WmiDimensionUnit width = (WmiDimensionUnit)attrSet.getAttribute("width");
        WmiDimensionUnit height = (WmiDimensionUnit)attrSet.getAttribute("height");
        WmiDimensionUnit depth = (WmiDimensionUnit)attrSet.getAttribute("depth");

        WmiFormatMathSpaceCommand.WmiSpaceDialog dialog = new WmiFormatMathSpaceCommand.WmiSpaceDialog(null, width, height, depth);
        // The approval flag is read as soon as show returns.
        dialog.show();

        if (dialog.wasChangeApproved()) {
            width = dialog.getWidthAttr();
            height = dialog.getHeightAttr();
            depth = dialog.getDepthAttr();

            // On approval all three attributes are rewritten, even ones the user left untouched;
            // otherwise the set comes back unchanged.
            attrSet.addAttribute("width", width);
            attrSet.addAttribute("height", height);
            attrSet.addAttribute("depth", depth);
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
     * A three-row form of label, number field and unit combo box, with a button row below. The
     * getters read the controls, so they only give values once the contents have been built.
     */
    public class WmiSpaceDialog extends WmiFormatMathCommand.WmiFormatDialog {

        private static final String TITLE_KEY = "format.space.title";

        private static final String SPACE_WIDTH_LABEL = "format.space.width.label";
        private static final String SPACE_HEIGHT_LABEL = "format.space.height.label";
        private static final String SPACE_DEPTH_LABEL = "format.space.depth.label";
        private static final String UNIT_NAMES = "format.space.unit.names";
     
        /**
         * Initial values used to prefill the controls; a null value gives an empty field and no
         * preselected unit.
         */
        private WmiDimensionUnit widthattr;
        private WmiDimensionUnit heightattr;
        private WmiDimensionUnit depthattr;

        private JTextField tfWidthValue;
        private JTextField tfHeightValue;
        private JTextField tfDepthValue;

        private WmiComboBox cbWidthUnit;
        private WmiComboBox cbHeightUnit;
        private WmiComboBox cbDepthUnit;
        
        /**
         * Unit names shared by all three combo boxes.
         */
        private String[] unitSuggestions;


        public WmiSpaceDialog(JFrame parent, WmiDimensionUnit widthattr, WmiDimensionUnit heightattr, WmiDimensionUnit depthattr) {
            super(parent);

            // These are assigned before the contents are built because addComponents reads them to
            // prefill its controls.
            this.widthattr = widthattr;
            this.heightattr = heightattr;
            this.depthattr = depthattr;

            this.setTitle(TITLE_KEY, null);

            // Build the contents of the dialog.
            this.layoutDialog();
        }

        public void addComponents() {
            this.getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            // Passing null gives one list for every dimension, regardless of the current units.
            unitSuggestions = mapItemList(UNIT_NAMES, (String)null);

            // build the width controls
            gridBagConstraints.gridx = 0;
            // One constraints object is reused: each control sets its own cell, and gridwidth
            // stays 1 until the button row.
            gridBagConstraints.gridy = 0;
            this.getContentPane().add(new JLabel(mapResourceKey(SPACE_WIDTH_LABEL)), gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            this.tfWidthValue = createUnitTextField(this.widthattr);
            this.getContentPane().add(tfWidthValue, gridBagConstraints);
            this.cbWidthUnit = createUnitComboBox(unitSuggestions, widthattr);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            this.getContentPane().add(cbWidthUnit, gridBagConstraints);

            // build the height controls
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 1;
            this.getContentPane().add(new JLabel(mapResourceKey(SPACE_HEIGHT_LABEL)), gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            this.tfHeightValue = createUnitTextField(this.heightattr);
            this.getContentPane().add(tfHeightValue, gridBagConstraints);
            this.cbHeightUnit = createUnitComboBox(unitSuggestions, heightattr);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 1;
            this.getContentPane().add(cbHeightUnit, gridBagConstraints);

            // build the depth controls
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            this.getContentPane().add(new JLabel(mapResourceKey(SPACE_DEPTH_LABEL)), gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            this.tfDepthValue = createUnitTextField(this.depthattr);
            this.getContentPane().add(tfDepthValue, gridBagConstraints);
            this.cbDepthUnit = createUnitComboBox(unitSuggestions, depthattr);
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 2;
            this.getContentPane().add(cbDepthUnit, gridBagConstraints);

            // build the Apply/Cancel controls
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 3;
            // The buttons span all three columns used by the rows above.
            gridBagConstraints.gridwidth = 3;
            this.getContentPane().add(this.createDefaultButtonsPanel(), gridBagConstraints);
        }

        private JTextField createUnitTextField(WmiDimensionUnit units) {
            // The field is ten columns wide. Its value is shown through Float.toString, so 1
            // appears as "1.0" and 2.5 as "2.5".
            JTextField textField = new JTextField(10);

            if (units != null) {
                textField.setText(Float.toString(units.getUnitsValue()));
            }

            return textField;
        }

        private WmiComboBox createUnitComboBox(String[] suggestions, WmiDimensionUnit units) {
            WmiComboBox comboBox = this.createFormatComboBox(suggestions);

            if (units != null) {
                // Preselects the stored unit name so an unchanged dialog rebuilds the same unit.
                comboBox.setSelectedItem(units.getUnit());
            }

            return comboBox;
        }

        public WmiDimensionUnit getWidthAttr() {
            return produceValue(tfWidthValue, cbWidthUnit);
        }

        public WmiDimensionUnit getHeightAttr() {
            return produceValue(tfHeightValue, cbHeightUnit);
        }

        public WmiDimensionUnit getDepthAttr() {
            return produceValue(tfDepthValue, cbDepthUnit);
        }


        private WmiDimensionUnit produceValue(JTextField textField, WmiComboBox comboBox) {
            StringBuffer buffer = new StringBuffer();
            // An empty field adds nothing, so only the unit text reaches createDimension.
            if (textField.getText() != null && textField.getText().length() > 0) {
                buffer.append(textField.getText());
            }
            
            Object item = comboBox.getSelectedItem();
            if (item != null) {
                // A non-String selection adds no unit. Example: a field holding "2.5" with "em"
                // selected gives "2.5em".
                buffer.append( item instanceof String ? (String)item : "" );
            }
            return WmiDimensionUnit.createDimension(buffer.toString(), ZERO_UNIT);
        }        
    }
}
