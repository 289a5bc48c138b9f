package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.model.WmiAttributeSet;

/**
 * The <code>WmiFormatMathRationalThinnerCommand</code> class decreases the line
 * thickness of the currently selected fraction.
 */
public class WmiFormatMathRationalThinnerCommand extends WmiFormatMathRationalCommand {
    
    /** Creates a new instance of <code>WmiFormatMathRationalThinnerCommand</code> */
    public WmiFormatMathRationalThinnerCommand() {
        super("format.rational.line.thinner");
    }
    
    /**
     * Decreases the line thickness by one, not going below zero, or sets it
     * to 1 if it is not a number.
     */
    public WmiAttributeSet modifyAttribute(WmiAttributeSet attributes) {
        Object thickness = attributes.getAttribute("linethickness");
        
        // Only a string value is changed. A missing or non-string thickness leaves the set as it
        // was.
        if (thickness instanceof String) {
            int newThickness;
            try {
                newThickness = Integer.parseInt((String)thickness);
                // Decrements, then clamps at zero. "3" becomes "2", "0" stays "0", and "-5"
                // becomes "0".
                newThickness = (--newThickness < 0) ? 0 : newThickness;
                attributes.addAttribute("linethickness", Integer.toString(newThickness));
            } catch(NumberFormatException e) {
                // A non-integer value is reset to "1", even though that may be thicker than
                // before.
                attributes.addAttribute("linethickness", "1");
            }
        }
        
        return attributes;
    }
    
}
