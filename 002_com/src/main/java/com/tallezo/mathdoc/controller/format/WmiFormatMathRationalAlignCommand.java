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
 * The <code>WmiFormatMathRationalAlignCommand</code> class provides a generic
 * implementation for a command that will change the alignment of the numerator
 * or denominator of a fraction.  Derived classes can specify whether they change
 * the numerator or denominator and to what they will change the alignment.
 */
public abstract class WmiFormatMathRationalAlignCommand extends WmiFormatMathRationalCommand {
    /**
     * The attribute name to write, "numalign" or "denomalign" in the subclasses below.
     */
    private String alignmentLocation; // the numerator or denominator
    private String alignmentValue; // the new alignment for the attribute
    
    /**
     * Create a new command to change the alignment of the numerator or denominator of
     * a fraction.
     *
     * @param updateId the id of the resource to pass to <code>update</code>
     * @param alignmentLocation specifies if the numerator or denominator is affected by the command
     * @param alignmentValue specifies to what the alignment should be changed as a result of the command
     */
    protected WmiFormatMathRationalAlignCommand(String updateId, String alignmentLocation, String alignmentValue) {
        super(updateId);
        
        this.alignmentLocation = alignmentLocation;
        this.alignmentValue = alignmentValue;
    }
    
    /**
     * Changes the attribute based on the values given to the constructor.
     */
    public WmiAttributeSet modifyAttribute(WmiAttributeSet attributes) {
        // Writes a fixed value whatever the current one is, so running the command twice gives the
        // same result as once.
        attributes.addAttribute(getAlignmentLocation(), getAlignmentValue());
        
        return attributes;
    }
    
    /** Gets the name of the numerator or denominator alignment attribute */
    private String getAlignmentLocation() {
        return alignmentLocation;
    }
    
    /** Gets the new alignment value */
    private String getAlignmentValue() {
        return alignmentValue;
    }
    
    /** Needed to check the check state of this item */
    private boolean isAlignmentChecked(WmiFractionModel.WmiFractionAttributeSet attributes) {
        boolean isChecked = false;
        // A missing or non-string value leaves every alignment item unchecked.
        Object alignmentValue = attributes.getAttribute(getAlignmentLocation());
        
        if (alignmentValue instanceof String) {
            // Exact, case-sensitive match. For example, a stored "center" checks only the Center
            // item for that location.
            isChecked = ((String)alignmentValue).equals(getAlignmentValue());
        }
        
        return isChecked;
    }
    
    /**
     * Get the type of menu item that represents this command.
     *
     * @return the menu item type for this command
     */
    public int getType() {
        // The same type as WmiFormatMathRationalBevelCommand, the other command here that reports
        // a selected state.
        return 1;
    }
    
    /**
     * Gets the selected state of this command based on the alignment value so
     * that the boolean indicator can be displayed on the menu item.
     *
     * @return true if the alignment attribute is equal to the alignment value
     */
    public boolean isSelected() {
        boolean selected = false;
        // isSelected takes no event, so it reads the active document view to find the current
        // position.
        WmiMathDocumentView docView = WmiMathDocumentView.getActiveDocumentView();
        
        if (docView != null) {
            WmiPositionMarker marker = docView.getPositionMarker();
            WmiView marked = marker != null ? marker.getView() : null;
            if (marked != null) {
                WmiModel model = marked.getModel();
                boolean readLocked = false;
                
                try {
                    // The assignment records whether the lock was taken, so finally unlocks only
                    // in that case.
                    if (readLocked = WmiModelLock.readLock(model, false)) {
                        // The cast holds because the target class is fixed to WmiFractionModel.
                        // The attribute cast below relies on fraction models returning a
                        // WmiFractionAttributeSet.
                        WmiFractionModel fraction = (WmiFractionModel)getTargetModel(model);
                        if (fraction != null) {
                            selected = isAlignmentChecked((WmiFractionModel.WmiFractionAttributeSet)fraction.getAttributes());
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
        
        return selected;
    }
    
    /**
     * The <code>WmiFormatMathRationalDenominatorLeft</code> class creates commands that
     * change the denominator's alignment to left.
     */
    public static class WmiFormatMathRationalDenominatorLeft extends WmiFormatMathRationalAlignCommand {
        
        /** Creates a new instance of <code>WmiFormatMathRationalDenominatorLeft</code> */
        public WmiFormatMathRationalDenominatorLeft() {
            // Each subclass pairs an update resource id with an attribute name and value. This one
            // writes denomalign = "left".
            super("format.rational.align.dleft", "denomalign", "left");
        }
        
    }
    
    /**
     * The <code>WmiFormatMathRationalDenominatorCenter</code> class creates commands that
     * change the denominator's alignment to center.
     */
    public static class WmiFormatMathRationalDenominatorCenter extends WmiFormatMathRationalAlignCommand {
        
        /** Creates a new instance of <code>WmiFormatMathRationalDenominatorCenter</code> */
        public WmiFormatMathRationalDenominatorCenter() {
            super("format.rational.align.dcenter", "denomalign", "center");
        }
        
    }
    
    /**
     * The <code>WmiFormatMathRationalDenominatorRight</code> class creates commands that
     * change the denominator's alignment to right.
     */
    public static class WmiFormatMathRationalDenominatorRight extends WmiFormatMathRationalAlignCommand {
        
        /** Creates a new instance of <code>WmiFormatMathRationalDenominatorRight</code> */
        public WmiFormatMathRationalDenominatorRight() {
            super("format.rational.align.dright", "denomalign", "right");
        }
        
    }
    
    /**
     * The <code>WmiFormatMathRationalNumeratorLeft</code> class creates commands that
     * change the numerator's alignment to left.
     */
    public static class WmiFormatMathRationalNumeratorLeft extends WmiFormatMathRationalAlignCommand {
        
        /** Creates a new instance of <code>WmiFormatMathRationalNumeratorLeft</code> */
        public WmiFormatMathRationalNumeratorLeft() {
            super("format.rational.align.nleft", "numalign", "left");
        }
        
    }
    
    /**
     * The <code>WmiFormatMathRationalNumeratorCenter</code> class creates commands that
     * change the numerator's alignment to center.
     */
    public static class WmiFormatMathRationalNumeratorCenter extends WmiFormatMathRationalAlignCommand {
        
        /** Creates a new instance of <code>WmiFormatMathRationalNumeratorCenter</code> */
        public WmiFormatMathRationalNumeratorCenter() {
            super("format.rational.align.ncenter", "numalign", "center");
        }
        
    }
    
    /**
     * The <code>WmiFormatMathRationalNumeratorRight</code> class creates commands that
     * change the numerator's alignment to right.
     */
    public static class WmiFormatMathRationalNumeratorRight extends WmiFormatMathRationalAlignCommand {
        
        /** Creates a new instance of <code>WmiFormatMathRationalNumeratorRight</code> */
        public WmiFormatMathRationalNumeratorRight() {
            super("format.rational.align.nright", "numalign", "right");
        }
        
    }
    
}
