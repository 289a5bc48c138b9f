/*
 * Adjusts the superscript or subscript shift attribute of a math model's attribute set by a fixed
 * step. Each nested command class picks a command key, a model class, an attribute key and a step
 * of +1 or -1, and passes them to the shared constructor. modifyAttribute then adds that step to
 * the shift stored under the key. Model classes are looked up by name through loadClass the first
 * time they are needed and cached in static fields. Commands that target the same model reuse the
 * cached class.
 */
package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.model.WmiAttributeSet;

public class WmiFormatMathScriptCommand extends WmiFormatMathModelAttributeCommand {
    
    /**
     * Step added to the shift on each call: +1 for the increase commands and -1 for the decrease
     * commands below.
     */
    private int shiftModification;
    /**
     * Name of the attribute that holds the shift; the nested commands use "superscriptshift" or
     * "subscriptshift".
     */
    private String attributeKey;

    /**
     * These are lazily filled caches. Each class is loaded by whichever command for that model is
     * built first and reused by the rest; subSupModelClass serves four commands.
     */
    static Class superscriptModelClass;
    static Class subscriptModelClass;
    static Class subSupModelClass;
    
    protected WmiFormatMathScriptCommand(String key, Class modelClass, String attributeKey, int shiftModification) {
        super(key, modelClass);
        this.attributeKey = attributeKey;
        this.shiftModification = shiftModification;
    }

    public WmiAttributeSet modifyAttribute(WmiAttributeSet attrSet) {
        // A missing attribute, or a value of any type other than String or Integer, leaves the set
        // unchanged.
        Object shift = attrSet.getAttribute(this.attributeKey);
        
        // the shift value may be stored either as a String or as an Integer
        if (shift instanceof String) {
            try {
                // Example: a stored "2" with step -1 becomes "1". It is written back as a String,
                // so the stored type is kept.
                int shiftVal = Integer.parseInt((String)shift);
                // This is plain int addition, so a shift of Integer.MAX_VALUE plus 1 wraps to
                // Integer.MIN_VALUE; the same holds in the Integer branch.
                shiftVal += this.shiftModification;
                attrSet.addAttribute(this.attributeKey, Integer.toString(shiftVal));
            } catch (NumberFormatException nfe) {
                // if the shift is unreadable, reset it to zero
                attrSet.addAttribute(this.attributeKey, "0");
            }
        } else if (shift instanceof Integer) {
            // Integer values are written back as Integer, matching how they were read.
            int shiftVal = ((Integer)shift).intValue();
            shiftVal += this.shiftModification;
            attrSet.addAttribute(this.attributeKey, new Integer(shiftVal));
            
        }
        
        // The set passed in is modified in place and returned.
        return attrSet;
    }

    /**
     * A simple class forname lookup without checked exceptions.
     * 
     * @param className The name of the class to load via Class.forName()
     * @return The loaded class.
     * @throws NoClassDefFoundError if the class cannot be found
     */
    static Class loadClass(String className){
    	Class loadedClass = null;
    	try{
    		loadedClass = Class.forName(className);
    	}
    	catch(ClassNotFoundException e){
    		// The checked exception is wrapped in an unchecked error and kept as its cause. This
    		// lets the lookup run inside the super(...) arguments of the constructors below
    		// without a try block.
    		throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);  
    	}
    	
    	return loadedClass;
    }

    /**
     * Raises the superscript shift of superscript models by one.
     */
    public static class WmiFormatSuperscriptShiftIncreaseCommand extends WmiFormatMathScriptCommand {
    	public WmiFormatSuperscriptShiftIncreaseCommand() {
            super("format.superscript.shift.increase", superscriptModelClass == null ? (superscriptModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSuperscriptModel")) : superscriptModelClass, "superscriptshift", 1);
        }
    }

    public static class WmiFormatSubscriptShiftIncreaseCommand extends WmiFormatMathScriptCommand {
    	public WmiFormatSubscriptShiftIncreaseCommand() {
            super("format.subscript.shift.increase", subscriptModelClass == null ? (subscriptModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSubscriptModel")) : subscriptModelClass, "subscriptshift", 1);
        }
    }

    /**
     * Targets the superscript shift like the first command, but on sub/sup models, and shares
     * subSupModelClass with the other three sub/sup commands.
     */
    public static class WmiFormatSubSupSuperscriptShiftIncreaseCommand extends WmiFormatMathScriptCommand {
    	public WmiFormatSubSupSuperscriptShiftIncreaseCommand() {
            super("format.subsup.superscript.shift.increase", subSupModelClass == null ? (subSupModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSubSupModel")) : subSupModelClass, "superscriptshift", 1);
        }
    }

    public static class WmiFormatSubSupSubscriptShiftIncreaseCommand extends WmiFormatMathScriptCommand {
        public WmiFormatSubSupSubscriptShiftIncreaseCommand() {
            super("format.subsup.subscript.shift.increase", subSupModelClass == null ? (subSupModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSubSupModel")) : subSupModelClass, "subscriptshift", 1);
        }
    }

    /**
     * Decrease commands mirror the increase ones with a step of -1; for example, a stored shift of
     * 0 becomes -1.
     */
    public static class WmiFormatSuperscriptShiftDecreaseCommand extends WmiFormatMathScriptCommand {
        public WmiFormatSuperscriptShiftDecreaseCommand() {
            super("format.superscript.shift.decrease", superscriptModelClass == null ? (superscriptModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSuperscriptModel")) : superscriptModelClass, "superscriptshift", -1);
        }
    }

    public static class WmiFormatSubscriptShiftDecreaseCommand extends WmiFormatMathScriptCommand {
        public WmiFormatSubscriptShiftDecreaseCommand() {
            super("format.subscript.shift.decrease", subscriptModelClass == null ? (subscriptModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSubscriptModel")) : subscriptModelClass, "subscriptshift", -1);
        }
    }

    public static class WmiFormatSubSupSuperscriptShiftDecreaseCommand extends WmiFormatMathScriptCommand {
    	public WmiFormatSubSupSuperscriptShiftDecreaseCommand() {
            super("format.subsup.superscript.shift.decrease", subSupModelClass == null ? (subSupModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSubSupModel")) : subSupModelClass, "superscriptshift", -1);
        }
    }

    public static class WmiFormatSubSupSubscriptShiftDecreaseCommand extends WmiFormatMathScriptCommand {
        public WmiFormatSubSupSubscriptShiftDecreaseCommand() {
            super("format.subsup.subscript.shift.decrease", subSupModelClass == null ? (subSupModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSubSupModel")) : subSupModelClass, "subscriptshift", -1);
        }
    }
     
}
