package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.model.math.WmiFractionModel;

/**
 * The <code>WmiFormatMathRationalCommand</code> class is a generic implementation
 * of a command that affects an attribute of a fraction.  This class takes care of
 * the necessary work to change a fraction's attributes.  All a user of this class
 * needs to do is to specialize it to provide an implementation of the <code>modifyAttribute</code>
 * method that returns the required changes.
 */
public abstract class WmiFormatMathRationalCommand extends WmiFormatMathModelAttributeCommand {
	
    /** Creates a new instance of <code>WmiFormatMathRationalCommand</code> */
    protected WmiFormatMathRationalCommand(String updateId) {
        // Fixes the target to the nearest enclosing WmiFractionModel. The fraction attribute casts
        // in the subclasses rely on this.
        super(updateId, WmiFractionModel.class);
    }
    
}
