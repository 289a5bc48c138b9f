package com.tallezo.mathdoc.model;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiModelTag {

    private static final Map TAGS = new HashMap();

    public static final WmiModelTag DOCUMENT = new WmiModelTag("document");
    public static final WmiModelTag PARAGRAPH = new WmiModelTag("paragraph");
    public static final WmiModelTag TEXT = new WmiModelTag("text");
    public static final WmiModelTag METATAG = new WmiModelTag("metatag");
    // math tags are named by their MathML elements
    public static final WmiModelTag MATH = new WmiModelTag("math");
    public static final WmiModelTag MATH_ROW = new WmiModelTag("mrow");
    public static final WmiModelTag MATH_FRAC = new WmiModelTag("mfrac");
    public static final WmiModelTag MATH_NROOT = new WmiModelTag("mroot");
    public static final WmiModelTag MATH_SQUARE_ROOT = new WmiModelTag("msqrt");
    public static final WmiModelTag MATH_SUPERSCRIPT = new WmiModelTag("msup");
    public static final WmiModelTag MATH_SUBSCRIPT = new WmiModelTag("msub");
    public static final WmiModelTag MATH_SUB_SUP = new WmiModelTag("msubsup");
    public static final WmiModelTag MATH_UNDER = new WmiModelTag("munder");
    public static final WmiModelTag MATH_OVER = new WmiModelTag("mover");
    public static final WmiModelTag MATH_UNDER_OVER = new WmiModelTag("munderover");
    public static final WmiModelTag MATH_MULTISCRIPTS = new WmiModelTag("mmultiscripts");
    public static final WmiModelTag MATH_OPERATOR = new WmiModelTag("mo");
    public static final WmiModelTag MATH_IDENTIFIER = new WmiModelTag("mi");
    public static final WmiModelTag MATH_NUMERIC = new WmiModelTag("mn");
    public static final WmiModelTag MATH_SPACE = new WmiModelTag("mspace");
    public static final WmiModelTag MATH_TEXT = new WmiModelTag("mtext");
    public static final WmiModelTag MATH_STRING = new WmiModelTag("ms");
    public static final WmiModelTag MATH_FENCED = new WmiModelTag("mfenced");
    public static final WmiModelTag MATH_TABLE = new WmiModelTag("mtable");
    public static final WmiModelTag MATH_TABLE_ROW = new WmiModelTag("mtr");
    public static final WmiModelTag MATH_TABLE_CELL = new WmiModelTag("mtd");
    public static final WmiModelTag MATH_ACTION = new WmiModelTag("maction");
    public static final WmiModelTag MATH_GLYPH = new WmiModelTag("mglyph");
    public static final WmiModelTag MATH_STYLE = new WmiModelTag("mstyle");
    public static final WmiModelTag MATH_PADDED = new WmiModelTag("mpadded");
    public static final WmiModelTag MATH_PHANTOM = new WmiModelTag("mphantom");
    public static final WmiModelTag MATH_ENCLOSE = new WmiModelTag("menclose");
    public static final WmiModelTag MATH_ERROR = new WmiModelTag("merror");
    public static final WmiModelTag MATH_PRESCRIPTS = new WmiModelTag("mprescripts");
    public static final WmiModelTag MATH_NONE = new WmiModelTag("none");

    private final String name;

    protected WmiModelTag(String name) {
        this.name = name;
        TAGS.put(name, this);
    }

    /** The tag of the given name, or null. */
    public static WmiModelTag forName(String name) {
        return (WmiModelTag) TAGS.get(name);
    }

    public String toString() {
        return name;
    }
}
