package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.model.WmiAttributeSet;

/**
 * The <code>WmiFormatMathRationalThickerCommand</code> class increases the
 * line thickness of the currently selected fraction.
 */
public class WmiFormatMathRationalThickerCommand extends WmiFormatMathRationalCommand {
    
    /** Creates a new instance of <code>WmiFormatMathRationalThickerCommand</code> */
    public WmiFormatMathRationalThickerCommand() {
        super("format.rational.line.thicker");
    }
    
    /**
     * Increases the line thickness by one, or sets it to 1 if it is not a number.
     */
    public WmiAttributeSet modifyAttribute(WmiAttributeSet attributes) {
        Object thickness = attributes.getAttribute("linethickness");
        
        // Only a string value is changed. A missing or non-string thickness leaves the set as it
        // was.
        if (thickness instanceof String) {
            int newThickness;
            try {
                newThickness = Integer.parseInt((String)thickness);
                // For example, "2" becomes "3".
                newThickness++;
                attributes.addAttribute("linethickness", Integer.toString(newThickness));
            } catch(NumberFormatException e) {
                // A non-integer value such as "2px" or "thick" is replaced by "1".
                attributes.addAttribute("linethickness", "1");
            }
        }
        
        return attributes;
    }
    
}
