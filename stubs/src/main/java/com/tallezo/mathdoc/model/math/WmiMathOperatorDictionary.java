package com.tallezo.mathdoc.model.math;

import com.tallezo.util.WmiMathEntityNameMapper;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathOperatorDictionary {

    private static final String OPERATORS = "+-*/=<>()[]{}|,;:!^.&\u00b1\u00d7\u00f7\u2212\u2211\u220f\u222b\u2202\u2207\u2264\u2265\u2260\u2248\u2261\u2192\u2190\u2194\u21d2\u2208\u2209\u2282\u2283\u222a\u2229\u2200\u2203\u00ac\u2227\u2228\u22c5\u2062\u2061";

    private WmiMathOperatorDictionary() {
    }

    /** Whether the text (a character or an entity reference such as "&amp;sum;") is an operator. */
    public static boolean isNameForOperator(String name) {
        String text = name;
        if (name != null && name.startsWith("&") && name.endsWith(";")) {
            char c = WmiMathEntityNameMapper.getUnicodeCharacter(name.substring(1, name.length() - 1));
            text = (c != 0) ? String.valueOf(c) : null;
        }
        return text != null && text.length() == 1 && OPERATORS.indexOf(text.charAt(0)) >= 0;
    }
}
