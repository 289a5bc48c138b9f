/*
 * Converts Dag trees to dotm text and back, and to one-line Maple text. createDag decodes UTF-8
 * bytes and runs the recursive parse, whose nested calls share one cursor. createDotm is its
 * inverse, walking the tree with writeDotm. lPrint recurses over node types, printing each child
 * with the least binding strength its place allows and wrapping it in parentheses when it binds
 * more weakly. appendEscaped serves both dotm data and lprint strings.
 */
package com.tallezo.client.dag;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Turns Dags into their dotm text and back, and into lprint text (one-line Maple syntax).
 * <p>
 * In dotm a node is its type number followed either by a leaf's data in double quotes (with a
 * backslash before any double quote or backslash in it), or by its children in square brackets,
 * separated by commas. The rational 7/12 is <code>3[2"7",2"12"]</code>; the string "hi" is
 * <code>7"hi"</code>. dotm is carried as UTF-8 bytes.
 */
public class DagBuilder {

    /**
     * @throws IOException if the bytes are no dotm text
     */
    public static Dag createDag(byte[] dotm) throws IOException {
        String text = new String(dotm, "UTF-8");
        // A one-element array, so every recursive parse call moves the same cursor forward.
        int[] pos = {0};
        Dag dag = parse(text, pos);
        // parse stops after one complete node, so trailing text such as the x in 2"7"x is rejected
        // here.
        if (pos[0] != text.length()) {
            throw new IOException("dotm: text after the end at " + pos[0]);
        }
        return dag;
    }

    private static Dag parse(String text, int[] pos) throws IOException {
        int start = pos[0];
        while (pos[0] < text.length() && Character.isDigit(text.charAt(pos[0]))) {
            pos[0]++;
        }
        // Fails when there are no digits, or when the text ends right after them and no opener can
        // follow.
        if (pos[0] == start || pos[0] == text.length()) {
            throw new IOException("dotm: type expected at " + start);
        }
        int type = Integer.parseInt(text.substring(start, pos[0]));
        // The cursor moves past the opener, so the error at the end reports pos[0]-1, the opener's
        // own position.
        char open = text.charAt(pos[0]++);
        if (open == '"') {
            StringBuffer data = new StringBuffer();
            while (true) {
                if (pos[0] >= text.length()) {
                    throw new IOException("dotm: unclosed data");
                }
                char c = text.charAt(pos[0]++);
                if (c == '"') {
                    return new Dag(type, data.toString());
                }
                // The character after a backslash is taken literally. A backslash at the very end
                // is appended as itself, and the next pass then fails as unclosed data.
                if (c == '\\' && pos[0] < text.length()) {
                    c = text.charAt(pos[0]++);
                }
                data.append(c);
            }
        } else if (open == '[') {
            ArrayList children = new ArrayList();
            // An empty child list such as 30[] gives a node with no children.
            if (pos[0] < text.length() && text.charAt(pos[0]) == ']') {
                pos[0]++;
            } else {
                while (true) {
                    children.add(parse(text, pos));
                    if (pos[0] >= text.length()) {
                        throw new IOException("dotm: unclosed children");
                    }
                    char c = text.charAt(pos[0]++);
                    if (c == ']') {
                        break;
                    } else if (c != ',') {
                        throw new IOException("dotm: ',' or ']' expected at " + (pos[0] - 1));
                    }
                }
            }
            // Nodes built here have null data, which is what makes writeDotm choose the bracket
            // form for them.
            return new Dag(type, (Dag[]) children.toArray(new Dag[children.size()]));
        }
        throw new IOException("dotm: '\"' or '[' expected at " + (pos[0] - 1));
    }

    public static String createDotm(Dag dag) {
        StringBuffer buf = new StringBuffer();
        writeDotm(dag, buf);
        return buf.toString();
    }

    private static void writeDotm(Dag dag, StringBuffer buf) {
        buf.append(dag.getType());
        if (dag.getData() != null) {
            buf.append('"');
            appendEscaped(dag.getData(), buf);
            buf.append('"');
        } else {
            buf.append('[');
            for (int i = 0; i < dag.getLength(); i++) {
                if (i > 0) {
                    buf.append(',');
                }
                writeDotm(dag.getChild(i), buf);
            }
            buf.append(']');
        }
    }

    /**
     * Escaping both the quote and the backslash matches parse's rule, so createDotm output parses
     * back to the same data.
     */
    private static void appendEscaped(String s, StringBuffer buf) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                buf.append('\\');
            }
            buf.append(c);
        }
    }

    /**
     * The Dag in one-line Maple syntax: 7/12, x^(1/2)+1, "a string", f(x, y).
     */
    public static String lPrint(Dag dag) {
        // -1 is EXPSEQ_PREC, the lowest strength, so the outermost node is never put in
        // parentheses.
        return lPrint(dag, -1);
    }

    // Binding strength of what a node prints: higher binds tighter. A node printed where at
    // least minPrecedence is needed is put in parentheses.
    private static final int EXPSEQ_PREC = -1;
    private static final int EQUATION_PREC = 0;
    private static final int SUM_PREC = 1;
    private static final int PROD_PREC = 2;
    private static final int POWER_PREC = 3;
    private static final int ATOM_PREC = 4;

    private static String lPrint(Dag dag, int minPrecedence) {
        StringBuffer buf = new StringBuffer();
        int precedence = ATOM_PREC;
        switch (dag.getType()) {
            case Dag.INTPOS :
            case Dag.NAME :
                buf.append(dag.getData());
                break;
            case Dag.INTNEG :
                buf.append('-').append(dag.getData());
                precedence = SUM_PREC;
                break;
            case Dag.RATIONAL :
                // The numerator needs only SUM_PREC, so -7/12 prints bare. The denominator needs
                // ATOM_PREC, so a negative one prints as 7/(-12).
                buf.append(lPrint(dag.getChild(0), SUM_PREC)).append('/').append(lPrint(dag.getChild(1), ATOM_PREC));
                // A negative rational ranks as a sum, so inside a product it gets parentheses:
                // 2*(-7/12).
                precedence = dag.getChild(0).getType() == Dag.INTNEG ? SUM_PREC : PROD_PREC;
                break;
            case Dag.FLOAT :
                // The mantissa's lprint text, with its minus sign if negative, is read as a
                // BigInteger, and the scale is the negated exponent. Mantissa 15 with exponent -1
                // gives 1.5; mantissa 3 with exponent 2 gives 300.
                String value = new BigDecimal(new BigInteger(lPrint(dag.getChild(0))),
                    -DagUtil.parseInt(dag.getChild(1))).toPlainString();
                buf.append(value);
                // A whole value still shows as a float, for example 300.
                if (value.indexOf('.') < 0) {
                    buf.append('.');
                }
                precedence = value.startsWith("-") ? SUM_PREC : ATOM_PREC;
                break;
            case Dag.STRING :
                buf.append('"');
                appendEscaped(dag.getData(), buf);
                buf.append('"');
                break;
            case Dag.SUM :
                for (int i = 0; i < dag.getLength(); i++) {
                    // Each term is printed at SUM_PREC. No '+' is written before a term that
                    // already starts with '-', so SUM(x, INTNEG 2) prints as x-2.
                    String term = lPrint(dag.getChild(i), SUM_PREC);
                    if (i > 0 && !term.startsWith("-")) {
                        buf.append('+');
                    }
                    buf.append(term);
                }
                precedence = SUM_PREC;
                break;
            case Dag.PROD :
                appendJoined(dag, "*", PROD_PREC, buf);
                precedence = PROD_PREC;
                break;
            case Dag.POWER :
                // Both base and exponent need ATOM_PREC, so anything but a plain atom gets
                // parentheses: x^(1/2), (x^2)^3.
                buf.append(lPrint(dag.getChild(0), ATOM_PREC)).append('^').append(lPrint(dag.getChild(1), ATOM_PREC));
                precedence = POWER_PREC;
                break;
            case Dag.FUNCTION :
                buf.append(lPrint(dag.getChild(0), ATOM_PREC)).append('(');
                // Child 1 is printed at EXPSEQ_PREC, so its members appear without extra
                // parentheses. A FUNCTION with only a name child prints as f().
                if (dag.getLength() > 1) {
                    buf.append(lPrint(dag.getChild(1), EXPSEQ_PREC));
                }
                buf.append(')');
                break;
            case Dag.EQUATION :
                buf.append(lPrint(dag.getChild(0), SUM_PREC)).append(" = ").append(lPrint(dag.getChild(1), SUM_PREC));
                precedence = EQUATION_PREC;
                break;
            case Dag.EXPSEQ :
                // Members are printed at EQUATION_PREC, so equations stay bare while a nested
                // sequence gets parentheses.
                appendJoined(dag, ", ", EQUATION_PREC, buf);
                precedence = EXPSEQ_PREC;
                break;
            case Dag.LIST :
                buf.append('[');
                // At EXPSEQ_PREC, a nested sequence inside a list is printed without parentheses.
                appendJoined(dag, ", ", EXPSEQ_PREC, buf);
                buf.append(']');
                break;
            default :
                // a type without a Maple syntax of its own shows as DAGn(children)
                buf.append("DAG").append(dag.getType()).append('(');
                // A leaf of unknown type has no children, so it shows its data alone; a type-9
                // leaf holding a prints as DAG9(a).
                if (dag.getData() != null) {
                    buf.append(dag.getData());
                }
                appendJoined(dag, ", ", EQUATION_PREC, buf);
                buf.append(')');
                break;
        }
        // Example: a SUM (1) inside a PROD (needs 2) becomes (x+1)*y.
        if (precedence < minPrecedence) {
            return "(" + buf + ")";
        }
        return buf.toString();
    }

    /**
     * Puts the separator between children only, never before the first, and gives every child the
     * same minimum strength.
     */
    private static void appendJoined(Dag dag, String separator, int minPrecedence, StringBuffer buf) {
        for (int i = 0; i < dag.getLength(); i++) {
            if (i > 0) {
                buf.append(separator);
            }
            buf.append(lPrint(dag.getChild(i), minPrecedence));
        }
    }
}
