package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.math.WmiFractionModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiView;

/**
 * The <code>WmiFormatMathRationalBevelCommand</code> class changes a fraction
 * to bevelled or unbevelled format.
 */
public class WmiFormatMathRationalBevelCommand extends WmiFormatMathRationalCommand {
    
    /** Creates a new instance of <code>WmiFormatMathRationalBevelCommand</code> */
    public WmiFormatMathRationalBevelCommand() {
        super("format.rational.bevelled");
    }
    
    /**
     * Toggles the bevelled attribute of the fraction.
     */
    public WmiAttributeSet modifyAttribute(WmiAttributeSet attributes) {
        // The cast relies on the set coming from a WmiFractionModel, the only target class for
        // this command.
        WmiFractionModel.WmiFractionAttributeSet fractionAttributes = (WmiFractionModel.WmiFractionAttributeSet)attributes;
        
        // Stored as the string "true" or "false". Each run flips it, so a bevelled fraction gets
        // "false".
        fractionAttributes.addAttribute("bevelled", Boolean.toString(!fractionAttributes.isBevelled()));
        
        return attributes;
    }
    
    /**
     * Get the type of menu item that represents this command.
     *
     * @return the menu item type for this command
     */
    public int getType() {
        return 1;
    }
    
    /**
     * Gets the selected state of this command based on the bevel value so
     * that the boolean indicator can be displayed on the menu item.
     *
     * @return true if the fraction is bevelled
     */
    public boolean isSelected() {
        boolean selected = false;
        WmiMathDocumentView docView = WmiMathDocumentView.getActiveDocumentView();
        
        if (docView != null) {
            WmiPositionMarker marker = docView.getPositionMarker();
            // With no marker or no marked view, the item is shown unselected.
            if (marker != null) {
                WmiView marked = marker.getView();
                if (marked != null) {
                    WmiModel model = marked.getModel();
                    boolean readLocked = false;
                    
                    try {
                        // The flag records whether the lock was taken, so finally unlocks only in
                        // that case.
                        if (readLocked = WmiModelLock.readLock(model, false)) {
                            WmiFractionModel fraction = (WmiFractionModel)getTargetModel(model);
                            if (fraction != null) {
                                selected = ((WmiFractionModel.WmiFractionAttributeSet)fraction.getAttributes()).isBevelled();
                            }
                        }
                    } catch (WmiNoReadAccessException e) {
                        WmiErrorLog.log(e);
                    } finally {
                        if (readLocked) {
                            WmiModelLock.readUnlock(model);
                        }
                    }
                }
            }
        }
        
        return selected;
    }
    
}
