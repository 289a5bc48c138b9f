/*
 * Toggles the "atomic" token inside the Typesetting:-msemantics attribute of a math model and
 * reports whether the model under the caret already carries it. modifyAttribute adds or removes
 * the token in a given attribute set, while isSelected reads the same attribute from the target
 * model under a read lock. Each nested subclass only supplies a command name and the model class
 * it applies to. That class is loaded by name through loadClass on first construction and cached
 * in a shared static field, so later instances reuse it.
 */
package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.math.WmiMathAttributeSet;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;

/**
 * The msemantics value is handled as a comma-separated list in which "atomic" is one entry.
 */
public class WmiFormatMakeAtomicCommand extends WmiFormatMathModelAttributeCommand {

    protected static final String ATOMIC = "atomic";
    /**
     * Used as a regular expression by replaceFirst; it has no regex metacharacters, so it matches
     * literally.
     */
    protected static final String COMMA_ATOMIC = "," + ATOMIC;

    protected WmiFormatMakeAtomicCommand(String name, Class modelClass){
        super(name, modelClass);
    }

    /**
     * Toggles the atomic flag in the msemantics attribute.
     */
    public WmiAttributeSet modifyAttribute(WmiAttributeSet attrib){
        Object msem = attrib.getAttribute("Typesetting:-msemantics");
        String msemantics;
        // A missing or non-String value (null included) counts as empty, so the first toggle on
        // such a model stores just "atomic".
        boolean isString = msem instanceof String;
        if(isString){
            msemantics = (String)msem;
        } else {
            msemantics = "";
        }
        // Trimming keeps outer whitespace from being carried into the result; for example " foo "
        // becomes "foo" and then "foo,atomic".
        msemantics = msemantics.trim();
        // The token is found by substring search, so it is detected anywhere in the value, not
        // only as a whole entry.
        int atomicInd = msemantics.indexOf(ATOMIC);
        if(atomicInd != -1){
            // Removes a trailing or middle entry together with its leading comma: "foo,atomic"
            // becomes "foo" and the next replaceFirst then finds nothing. For "atomic,foo" this
            // step has no match and the next one does the removal.
            msemantics = msemantics.replaceFirst(COMMA_ATOMIC, "");
            // This handles "atomic" with no comma in front of it, such as a value that is exactly
            // "atomic", which becomes empty.
            // A comma right after it goes with it, so "atomic,foo" becomes "foo".
            msemantics = msemantics.replaceFirst(ATOMIC + ",?", "");
        } else if(msemantics.length() == 0){
            // An empty list gets the bare token with no leading comma.
            msemantics = ATOMIC;
        } else {
            // "foo" becomes "foo,atomic".
            msemantics += COMMA_ATOMIC;
        }
        // The same set is changed in place and also returned to the caller.
        attrib.addAttribute("Typesetting:-msemantics", msemantics.trim());
        return attrib;
    }

    /**
     * Reports the toggle state from the model at the active document view's position marker and
     * returns false whenever there is no view, no target view, no read lock, no matching target
     * model or no String msemantics value.
     */
    public boolean isSelected() {
        boolean selected = false;
        WmiMathDocumentView view = WmiMathDocumentView.getActiveDocumentView();
        if (view != null) {
            WmiView targetView = view.getPositionMarker().getView();
            if (targetView != null) {
                WmiModel model = targetView.getModel();
                // The unlock in finally runs only when this call actually obtained the lock, so a
                // failed attempt never releases a lock it does not hold.
                boolean readLockAcquired = WmiModelLock.readLock(model, false);
                try {
                    if (readLockAcquired) {
                        // getTargetModel comes from the superclass and picks the model this
                        // command applies to; null means the caret is not on a suitable model.
                        WmiMathModel math = getTargetModel(model);
                        if(math != null){
                            WmiAttributeSet attrib = math.getAttributes();
                            if(attrib instanceof WmiMathAttributeSet){
                                Object msem = ((WmiMathAttributeSet)attrib).getAttribute("Typesetting:-msemantics");
                                boolean isString = msem instanceof String;
                                if(isString){
                                    String msemantics = (String)msem;
                                    // Uses the same substring test as modifyAttribute, so both
                                    // methods agree on whether the flag is present.
                                    int atomicIndex = msemantics.indexOf(ATOMIC);
                                    if(atomicIndex >= 0){
                                        selected = true;
                                    }
                                }
                            }
                        }
                    }
                } catch (WmiNoReadAccessException e) {
                    // A read-access failure is logged and not rethrown, so the method falls back
                    // to false.
                    WmiErrorLog.log(e);
                } finally {
                    if (readLockAcquired) {
                        WmiModelLock.readUnlock(model);
                    }
                }
            }
        }
        return selected;
    }
    
    public int getType(){
        return 1;
    }

    /**
     * Class caches shared by every instance of the matching subclass; each stays null until the
     * first constructor of that subclass loads it.
     */
    static Class identifierModelClass, superscriptModelClass, subscriptModelClass, subSupModelClass, numericModelClass, mathOperatorModelClass, mathStringModelClass;
    static Class fractionModelClass, rootModelClass, squareRootModelClass, inlineMathModelClass, mathFencedModelClass, mathTableModelClass;
    static Class underModelClass, overModelClass, underOverModelClass, mathMultiscriptModelClass;
    
    /**
     * Each subclass passes a command name and the model class it targets; the conditional
     * expression loads the class once and then reuses the cached value.
     */
    public static class WmiFormatIdentifierMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatIdentifierMakeAtomicCommand() {
            super("format.mi.makeatomic", ( identifierModelClass == null ) ? (identifierModelClass = loadClass( "com.tallezo.mathdoc.model.math.WmiIdentifierModel" )) : identifierModelClass );
        }
    }

    public static class WmiFormatSuperscriptMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatSuperscriptMakeAtomicCommand() {
            super("format.superscript.makeatomic", ( superscriptModelClass == null ) ? (superscriptModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSuperscriptModel")) : superscriptModelClass );
        }
    }

    public static class WmiFormatSubscriptMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatSubscriptMakeAtomicCommand() {
            super("format.subscript.makeatomic", ( subscriptModelClass == null ) ? (subscriptModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSubscriptModel")) : subscriptModelClass );
        }
    }

    public static class WmiFormatSubSupMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatSubSupMakeAtomicCommand() {
            super("format.subsup.makeatomic", ( subSupModelClass == null ) ? (subSupModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiSubSupModel")) : subSupModelClass );
        }
    }

    public static class WmiFormatNumericMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatNumericMakeAtomicCommand() {
            super("format.mn.makeatomic", ( numericModelClass == null ) ? (numericModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiNumericModel")) : numericModelClass );
        }
    }

    public static class WmiFormatOperatorMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatOperatorMakeAtomicCommand() {
            super("format.mo.makeatomic", ( mathOperatorModelClass == null ) ? (mathOperatorModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiMathOperatorModel")) : mathOperatorModelClass );
        }
    }

    public static class WmiFormatStringMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatStringMakeAtomicCommand() {
            super("format.ms.makeatomic", ( mathStringModelClass == null ) ? (mathStringModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiMathStringModel")) : mathStringModelClass );
        }
    }

    public static class WmiFormatRationalMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatRationalMakeAtomicCommand() {
            super("format.mfrac.makeatomic", ( fractionModelClass == null ) ? (fractionModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiFractionModel")) : fractionModelClass );
        }
    }

    public static class WmiFormatRootMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatRootMakeAtomicCommand() {
            super("format.mroot.makeatomic", ( rootModelClass == null ) ? (rootModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiRootModel")) : rootModelClass );
        }
    }

    public static class WmiFormatSquareRootMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatSquareRootMakeAtomicCommand() {
            // The class is nested, so Class.forName needs its binary name with "$" between the
            // outer and inner class names.
            super("format.msqrt.makeatomic", ( squareRootModelClass == null ) ? (squareRootModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiRootModel$WmiSquareRootModel")) : squareRootModelClass );
        }
    }

    public static class WmiFormatRowMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatRowMakeAtomicCommand() {
            super("format.mrow.makeatomic", ( inlineMathModelClass == null ) ? (inlineMathModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiInlineMathModel")) : inlineMathModelClass );
        }
    }

    public static class WmiFormatFencedMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatFencedMakeAtomicCommand() {
            super("format.mfenced.makeatomic", ( mathFencedModelClass == null ) ? (mathFencedModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiMathFencedModel")) : mathFencedModelClass );
        }
    }

    public static class WmiFormatTableMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatTableMakeAtomicCommand() {
            super("format.mtable.makeatomic", ( mathTableModelClass == null ) ? (mathTableModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiMathTableModel")) : mathTableModelClass );
        }
    }

    public static class WmiFormatUnderMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatUnderMakeAtomicCommand() {
            super("format.munder.makeatomic", ( underModelClass == null ) ? (underModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiUnderModel")) : underModelClass );
        }
    }

    public static class WmiFormatOverMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatOverMakeAtomicCommand() {
            super("format.mover.makeatomic", ( overModelClass == null ) ? (overModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiOverModel")) : overModelClass );
        }
    }

    public static class WmiFormatUnderOverMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatUnderOverMakeAtomicCommand() {
            super("format.munderover.makeatomic", ( underOverModelClass == null ) ? (underOverModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiUnderOverModel")) : underOverModelClass );
        }
    }

    public static class WmiFormatMultiscriptsMakeAtomicCommand extends WmiFormatMakeAtomicCommand {
        public WmiFormatMultiscriptsMakeAtomicCommand() {
            super("format.mmultiscripts.makeatomic", ( mathMultiscriptModelClass == null ) ? (mathMultiscriptModelClass = loadClass("com.tallezo.mathdoc.model.math.WmiMathMultiscriptModel")) : mathMultiscriptModelClass );
        }
    }

    /**
     * Resolves a class by its fully qualified name for the subclass constructors.
     */
    static Class loadClass(String s) {
        try
        {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Rethrows a missing class as an unchecked Error with the original exception as its
            // cause, so constructors need not declare a checked exception; the cast is required
            // because initCause returns Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
