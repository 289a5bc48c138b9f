package com.tallezo.client.dag;

/**
 * A node of the kernel's expression form. Integers, strings and names are leaves holding their
 * text as data (an integer's data is its digits; INTNEG gives the sign); every other type has
 * children:
 * <ul>
 * <li>RATIONAL: numerator, denominator (integers)</li>
 * <li>FLOAT: mantissa, exponent (integers), the value mantissa*10^exponent</li>
 * <li>POWER: base, exponent; PROD: factors; SUM: terms</li>
 * <li>FUNCTION: name, EXPSEQ of arguments; EQUATION: left, right</li>
 * <li>EXPSEQ: members; LIST: an EXPSEQ</li>
 * </ul>
 */
public class Dag {

    public static final int INTNEG = 1;
    public static final int INTPOS = 2;
    public static final int RATIONAL = 3;
    public static final int FLOAT = 4;
    public static final int STRING = 7;
    public static final int NAME = 8;
    public static final int POWER = 13;
    public static final int PROD = 14;
    public static final int SUM = 16;
    public static final int FUNCTION = 19;
    public static final int EQUATION = 21;
    public static final int EXPSEQ = 30;
    public static final int LIST = 31;

    private static final Dag[] NO_CHILDREN = new Dag[0];

    private int type;
    private String data;
    private Dag[] children;

    /**
     * A leaf.
     */
    public Dag(int type, String data) {
        this.type = type;
        this.data = data;
        this.children = NO_CHILDREN;
    }

    public Dag(int type, Dag[] children) {
        this.type = type;
        this.children = children;
    }

    public int getType() {
        return type;
    }

    /**
     * The text of a leaf; null for other nodes.
     */
    public String getData() {
        return data;
    }

    public int getLength() {
        return children.length;
    }

    public Dag getChild(int i) {
        return children[i];
    }
}
