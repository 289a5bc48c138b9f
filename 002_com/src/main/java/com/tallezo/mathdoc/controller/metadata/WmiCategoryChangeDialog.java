/*
 * Shows a confirmation dialog with five mutually exclusive radio options and reports the chosen
 * one as an int from runDialog. createContentPanel builds the buttons, maps each button's model to
 * a code from 0 to 4 in selectionMap, and preselects the cancel option, code 0. When OK is
 * pressed, okAction looks up the selected model and stores its code in dialogResult before handing
 * off to the superclass. runDialog calls show() and then returns whatever dialogResult holds.
 */
package com.tallezo.mathdoc.controller.metadata;

import com.tallezo.mathdoc.dialog.WmiConfirmationDialog;
import com.tallezo.mathdoc.util.WmiResourcePackage;

import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class WmiCategoryChangeDialog extends WmiConfirmationDialog
{
    private static final String RESOURCES = "com.tallezo.mathdoc.controller.metadata.resources.Metadata";

    private static final String TITLE_KEY = "MTCC_TITLE";
    private static final String INFO_KEY = "MTCC_INFO";
    private static final String NOCHANGE_KEY = "MTCC_OPT_NOCHANGE";
    private static final String ADDMISSING_KEY = "MTCC_OPT_ADDMISSING";
    private static final String MERGE_KEY = "MTCC_OPT_MERGE";
    private static final String OVERWRITE_KEY = "MTCC_OPT_OVERWRITE";
    private static final String CANCEL_KEY = "MTCC_OPT_CANCEL";
    
    /**
     * Loaded once for the class from the same path that getResourcePath reports.
     */
    private static WmiResourcePackage resourceBundle = WmiResourcePackage.getResourcePackage(RESOURCES);
    
    /**
     * Holds 0, the cancel option's code, until okAction records another choice.
     */
    protected int dialogResult = 0;
    protected ButtonGroup selectionGroup;
    /**
     * Keyed by ButtonModel rather than by button because ButtonGroup.getSelection returns the
     * selected button's model.
     */
    protected HashMap selectionMap;
    /**
     * Creates a new <code>WmiCategoryChangeDialog</code> child of the
     * specified frame.
     * 
     * @param owner reference to parent <code>JFrame</code>
     */
    public WmiCategoryChangeDialog(JFrame owner)
    {
        super(owner);
    }

    /**
     * Creates a new <code>WmiCategoryChangeDialog</code> instance as a
     * child of the specified <code>dialog</code>.
     * 
     * @param dialog reference to parent JDialog
     */
    public WmiCategoryChangeDialog(JDialog dialog)
    {
        super(dialog);
    }

    protected void initializeDialog()
    {
        super.initializeDialog();
        setTitle(mapResourceKey(TITLE_KEY));
    }

    protected JPanel createDismissalButtons()
    {
        // Only an OK button is offered; cancelling is chosen through the radio option with code 0.
        createOKButton();
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        return buttonPanel;
    }

    public int runDialog()
    {
        // dialogResult is read right after show(), so it carries a user choice only if okAction
        // ran before this point.
        show();
        return dialogResult;
    }

    protected JPanel createContentPanel()
    {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.add(createLabel(INFO_KEY));
        selectionMap = new HashMap();
        selectionGroup = new ButtonGroup();
        
        JRadioButton option = createRadioButton(CANCEL_KEY);
        option.setEnabled(true);
        contentPanel.add(option);
        selectionGroup.add(option);
        // Codes follow the order in which options are added: cancel 0, no change 1, add missing 2,
        // merge 3, overwrite 4. Choosing merge, for example, makes runDialog return 3.
        selectionMap.put(option.getModel(), new Integer(0));
        // the cancel option is selected initially
        JRadioButton defaultOption = option;
        
        option = createRadioButton(NOCHANGE_KEY);
        option.setEnabled(true);
        contentPanel.add(option);
        selectionGroup.add(option);
        selectionMap.put(option.getModel(), new Integer(1));
        
        option = createRadioButton(ADDMISSING_KEY);
        option.setEnabled(true);
        contentPanel.add(option);
        selectionGroup.add(option);
        selectionMap.put(option.getModel(), new Integer(2));
        
        option = createRadioButton(MERGE_KEY);
        option.setEnabled(true);
        contentPanel.add(option);
        selectionGroup.add(option);
        selectionMap.put(option.getModel(), new Integer(3));
        
        option = createRadioButton(OVERWRITE_KEY);
        option.setEnabled(true);
        contentPanel.add(option);
        selectionGroup.add(option);
        selectionMap.put(option.getModel(), new Integer(4));
        
        // Selected after the whole group is built, so pressing OK without touching the options
        // yields 0.
        defaultOption.setSelected(true);
        
        return contentPanel;
    }
    
    protected String getResourcePath()
    {
        return RESOURCES;
    }
    
    protected void okAction()
    {
        // Determine which option was selected
        ButtonModel option = selectionGroup.getSelection();
        // A missing selection, or a model not in the map, falls back to 0, the cancel code.
        Integer result = (Integer) selectionMap.get(option);
        if (result != null) {
            dialogResult = result.intValue();
        }
        else {
            dialogResult = 0;
        }
        // The code is stored before the superclass action runs, so it is already set when that
        // action dismisses the dialog.
        super.okAction();
    }
}
