/*
 * Looks up the character for a MathML entity name. The static block copies the name/character
 * table into a hash map once, when the class loads. getUnicodeCharacter then only reads that map,
 * so lookups need no locking. Several names share one character, for example le, leq and
 * LessEqual.
 */
package com.tallezo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps MathML character entity names (without &amp; and ;) to their characters.
 */
public class WmiMathEntityNameMapper {

    /**
     * Each row is {name, one-character string}. Names are case-sensitive: pi gives U+03C0 and Pi
     * gives U+03A0. A name repeated in the table would keep the later row's value.
     */
    private static final Object[][] ENTITIES = {
        {"alpha", "\u03b1"}, {"beta", "\u03b2"}, {"gamma", "\u03b3"}, {"delta", "\u03b4"}, {"epsilon", "\u03b5"},
        {"zeta", "\u03b6"}, {"eta", "\u03b7"}, {"theta", "\u03b8"}, {"iota", "\u03b9"}, {"kappa", "\u03ba"},
        {"lambda", "\u03bb"}, {"mu", "\u03bc"}, {"nu", "\u03bd"}, {"xi", "\u03be"}, {"omicron", "\u03bf"},
        {"pi", "\u03c0"}, {"rho", "\u03c1"}, {"sigma", "\u03c3"}, {"tau", "\u03c4"}, {"upsilon", "\u03c5"},
        {"phi", "\u03c6"}, {"chi", "\u03c7"}, {"psi", "\u03c8"}, {"omega", "\u03c9"},
        {"Gamma", "\u0393"}, {"Delta", "\u0394"}, {"Theta", "\u0398"}, {"Lambda", "\u039b"}, {"Xi", "\u039e"},
        {"Pi", "\u03a0"}, {"Sigma", "\u03a3"}, {"Upsilon", "\u03a5"}, {"Phi", "\u03a6"}, {"Psi", "\u03a8"},
        {"Omega", "\u03a9"},
        {"plus", "+"}, {"minus", "\u2212"}, {"pm", "\u00b1"}, {"PlusMinus", "\u00b1"}, {"times", "\u00d7"},
        {"div", "\u00f7"}, {"divide", "\u00f7"}, {"sdot", "\u22c5"}, {"CenterDot", "\u00b7"}, {"middot", "\u00b7"},
        {"InvisibleTimes", "\u2062"}, {"it", "\u2062"}, {"ApplyFunction", "\u2061"}, {"af", "\u2061"},
        {"InvisibleComma", "\u2063"}, {"ic", "\u2063"},
        {"equals", "="}, {"ne", "\u2260"}, {"NotEqual", "\u2260"}, {"le", "\u2264"}, {"leq", "\u2264"},
        {"LessEqual", "\u2264"}, {"ge", "\u2265"}, {"geq", "\u2265"}, {"GreaterEqual", "\u2265"},
        {"approx", "\u2248"}, {"equiv", "\u2261"}, {"sim", "\u223c"},
        {"infin", "\u221e"}, {"infinity", "\u221e"}, {"Infinity", "\u221e"},
        {"sum", "\u2211"}, {"Sum", "\u2211"}, {"prod", "\u220f"}, {"int", "\u222b"}, {"Integral", "\u222b"},
        {"part", "\u2202"}, {"PartialD", "\u2202"}, {"nabla", "\u2207"}, {"Del", "\u2207"},
        {"DifferentialD", "\u2146"}, {"dd", "\u2146"}, {"ExponentialE", "\u2147"}, {"ee", "\u2147"},
        {"ImaginaryI", "\u2148"}, {"ii", "\u2148"},
        {"rarr", "\u2192"}, {"RightArrow", "\u2192"}, {"larr", "\u2190"}, {"LeftArrow", "\u2190"},
        {"harr", "\u2194"}, {"rArr", "\u21d2"}, {"Implies", "\u21d2"}, {"hArr", "\u21d4"},
        {"isin", "\u2208"}, {"Element", "\u2208"}, {"notin", "\u2209"}, {"sub", "\u2282"}, {"sup", "\u2283"},
        {"cup", "\u222a"}, {"cap", "\u2229"}, {"empty", "\u2205"}, {"forall", "\u2200"}, {"exist", "\u2203"},
        {"not", "\u00ac"}, {"and", "\u2227"}, {"or", "\u2228"}, {"deg", "\u00b0"}, {"prime", "\u2032"},
        {"hellip", "\u2026"}, {"ctdot", "\u22ef"}, {"angle", "\u2220"}, {"perp", "\u22a5"},
        {"nbsp", "\u00a0"}, {"ThinSpace", "\u2009"}, {"lbrace", "{"}, {"rbrace", "}"},
        {"lang", "\u2329"}, {"rang", "\u232a"}, {"LeftAngleBracket", "\u2329"}, {"RightAngleBracket", "\u232a"},
        {"Verbar", "\u2016"}, {"amp", "&"}, {"lt", "<"}, {"gt", ">"}, {"quot", "\""}, {"apos", "'"},
    };

    /**
     * The map is filled only by the static block and never written afterwards.
     */
    private static final Map MAP = new HashMap();

    static {
        // Rows go in table order, so when a name repeats, the last row wins.
        for (int i = 0; i < ENTITIES.length; i++) {
            MAP.put(ENTITIES[i][0], ENTITIES[i][1]);
        }
    }

    /**
     * The class only offers static lookups, so it has no instances.
     */
    private WmiMathEntityNameMapper() {
    }

    /** The character of the entity name, or 0 for an unknown name. */
    public static char getUnicodeCharacter(String name) {
        // An unknown name, or a null one, gives null here and so the char 0. Every value in the
        // table is a single char, so charAt(0) returns the whole entity.
        String c = (String) MAP.get(name);
        return (c != null) ? c.charAt(0) : 0;
    }
}
