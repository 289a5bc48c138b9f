package com.tallezo.mathdoc.model.math;

import com.tallezo.client.dag.Dag;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiTextModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathFactory {

    private static final String MINUS = "\u2212";
    private static final String TIMES = "\u2062";
    private static final String APPLY = "\u2061";

    private WmiMathFactory() {
    }

    /** The presentation models of the engine's expression. */
    public static WmiMathModel createMathModel(WmiMathDocumentModel doc, Dag dag, WmiMathContext context) throws WmiNoWriteAccessException {
        switch (dag.getType()) {
            case Dag.INTPOS:
                return new WmiNumericModel(doc, dag.getData());
            case Dag.INTNEG:
                return row(doc, new WmiModel[] {op(doc, MINUS), new WmiNumericModel(doc, dag.getData())});
            case Dag.FLOAT:
                BigDecimal value = new BigDecimal(signed(dag.getChild(0))).scaleByPowerOfTen(Integer.parseInt(signed(dag.getChild(1))));
                return new WmiNumericModel(doc, value.toPlainString());
            case Dag.RATIONAL: {
                WmiFractionModel fraction = new WmiFractionModel(doc);
                fraction.appendChild(new WmiNumericModel(doc, dag.getChild(0).getData()));
                fraction.appendChild(createMathModel(doc, dag.getChild(1), context));
                return (dag.getChild(0).getType() == Dag.INTNEG) ? row(doc, new WmiModel[] {op(doc, MINUS), fraction}) : fraction;
            }
            case Dag.NAME:
                return new WmiIdentifierModel(doc, dag.getData());
            case Dag.STRING:
                return new WmiMathStringModel(doc, dag.getData(), WmiModelTag.MATH_STRING);
            case Dag.SUM:
                return joined(doc, dag, "+", context);
            case Dag.PROD:
                return joined(doc, dag, TIMES, context);
            case Dag.POWER: {
                WmiSuperscriptModel power = new WmiSuperscriptModel(doc);
                Dag base = dag.getChild(0);
                boolean wrap = base.getType() == Dag.SUM || base.getType() == Dag.PROD || base.getType() == Dag.POWER;
                power.appendChild(wrap ? fenced(doc, new WmiModel[] {createMathModel(doc, base, context)}, "(", ")") : createMathModel(doc, base, context));
                power.appendChild(createMathModel(doc, dag.getChild(1), context));
                return power;
            }
            case Dag.FUNCTION:
                return row(doc, new WmiModel[] {createMathModel(doc, dag.getChild(0), context), op(doc, APPLY),
                    fenced(doc, children(doc, dag.getChild(1), context), "(", ")")});
            case Dag.EQUATION:
                return row(doc, new WmiModel[] {createMathModel(doc, dag.getChild(0), context), op(doc, "="), createMathModel(doc, dag.getChild(1), context)});
            case Dag.LIST:
                return fenced(doc, children(doc, dag.getChild(0), context), "[", "]");
            case Dag.EXPSEQ:
                return joined(doc, dag, ",", context);
            default:
                return new WmiMathStringModel(doc, String.valueOf(dag.getData()), WmiModelTag.MATH_TEXT);
        }
    }

    private static String signed(Dag integer) {
        return (integer.getType() == Dag.INTNEG ? "-" : "") + integer.getData();
    }

    private static WmiMathModel op(WmiMathDocumentModel doc, String text) {
        return new WmiMathOperatorModel(doc, text);
    }

    private static WmiMathModel row(WmiMathDocumentModel doc, WmiModel[] children) throws WmiNoWriteAccessException {
        WmiInlineMathModel row = new WmiInlineMathModel(doc);
        for (int i = 0; i < children.length; i++) {
            row.appendChild(children[i]);
        }
        return row;
    }

    private static WmiMathModel fenced(WmiMathDocumentModel doc, WmiModel[] children, String open, String close) throws WmiNoWriteAccessException {
        WmiMathFencedModel fence = new WmiMathFencedModel(doc);
        WmiAttributeSet attributes = new WmiAttributeSet();
        attributes.addAttribute("open", open);
        attributes.addAttribute("close", close);
        fence.addAttributes(attributes);
        for (int i = 0; i < children.length; i++) {
            fence.appendChild(children[i]);
        }
        return fence;
    }

    private static WmiModel[] children(WmiMathDocumentModel doc, Dag dag, WmiMathContext context) throws WmiNoWriteAccessException {
        WmiModel[] models = new WmiModel[dag.getLength()];
        for (int i = 0; i < models.length; i++) {
            models[i] = createMathModel(doc, dag.getChild(i), context);
        }
        return models;
    }

    private static WmiMathModel joined(WmiMathDocumentModel doc, Dag dag, String operator, WmiMathContext context) throws WmiNoWriteAccessException {
        List parts = new ArrayList();
        for (int i = 0; i < dag.getLength(); i++) {
            Dag term = dag.getChild(i);
            if (i > 0) {
                boolean negative = "+".equals(operator) && term.getType() == Dag.INTNEG;
                parts.add(op(doc, negative ? MINUS : operator));
                if (negative) {
                    parts.add(new WmiNumericModel(doc, term.getData()));
                    continue;
                }
            }
            boolean wrap = TIMES.equals(operator) && term.getType() == Dag.SUM;
            WmiMathModel model = createMathModel(doc, term, context);
            parts.add(wrap ? fenced(doc, new WmiModel[] {model}, "(", ")") : model);
        }
        return row(doc, (WmiModel[]) parts.toArray(new WmiModel[parts.size()]));
    }

    /** The engine's expression of a formula's models, read as infix with + - * / = and function calls. */
    static Dag toDag(WmiModel model) throws WmiNoReadAccessException {
        String text = (model instanceof WmiTextModel) ? ((WmiTextModel) model).getText().trim() : null;
        WmiModelTag tag = model.getTag();
        if (tag == WmiModelTag.MATH_NUMERIC) {
            return number(text);
        } else if (tag == WmiModelTag.MATH_IDENTIFIER) {
            return new Dag(Dag.NAME, text);
        } else if (text != null) {
            return new Dag(Dag.STRING, text);
        }
        WmiCompositeModel composite = (WmiCompositeModel) model;
        if (tag == WmiModelTag.MATH_FRAC) {
            Dag num = toDag(composite.getChild(0));
            Dag den = toDag(composite.getChild(1));
            if (num.getData() != null && den.getType() == Dag.INTPOS && (num.getType() == Dag.INTPOS || num.getType() == Dag.INTNEG)) {
                return new Dag(Dag.RATIONAL, new Dag[] {num, den});
            }
            return new Dag(Dag.PROD, new Dag[] {num, new Dag(Dag.POWER, new Dag[] {den, new Dag(Dag.INTNEG, "1")})});
        } else if (tag == WmiModelTag.MATH_SUPERSCRIPT) {
            return new Dag(Dag.POWER, new Dag[] {toDag(composite.getChild(0)), toDag(composite.getChild(1))});
        } else if (tag == WmiModelTag.MATH_SQUARE_ROOT) {
            Dag half = new Dag(Dag.RATIONAL, new Dag[] {new Dag(Dag.INTPOS, "1"), new Dag(Dag.INTPOS, "2")});
            return new Dag(Dag.POWER, new Dag[] {new InfixReader(composite).read(), half});
        }
        return new InfixReader(composite).read();
    }

    private static Dag number(String text) {
        if (text.matches("[0-9]+")) {
            return new Dag(Dag.INTPOS, text);
        }
        BigDecimal value = new BigDecimal(text);
        return new Dag(Dag.FLOAT, new Dag[] {intDag(value.unscaledValue().toString()), intDag(Integer.toString(-value.scale()))});
    }

    private static Dag intDag(String digits) {
        return digits.startsWith("-") ? new Dag(Dag.INTNEG, digits.substring(1)) : new Dag(Dag.INTPOS, digits);
    }

    /** Reads the children of a row as an infix expression. */
    private static class InfixReader {
        private final List items = new ArrayList();
        private final List argumentPositions = new ArrayList();
        private int pos = 0;

        InfixReader(WmiCompositeModel row) throws WmiNoReadAccessException {
            for (int i = 0; i < row.getChildCount(); i++) {
                WmiModel child = row.getChild(i);
                String op = (child.getTag() == WmiModelTag.MATH_OPERATOR) ? ((WmiTextModel) child).getText().trim() : null;
                if (TIMES.equals(op) || "\u22c5".equals(op) || "\u00d7".equals(op)) {
                    op = "*";
                } else if (MINUS.equals(op)) {
                    op = "-";
                }
                if (APPLY.equals(op)) {
                    argumentPositions.add(Integer.valueOf(items.size()));
                } else {
                    items.add((op != null) ? (Object) op : toDag(child));
                }
            }
        }

        Dag read() {
            Dag result = equation();
            List rest = new ArrayList();
            rest.add(result);
            while (",".equals(peek())) {
                pos++;
                rest.add(equation());
            }
            return (rest.size() == 1) ? result : new Dag(Dag.EXPSEQ, (Dag[]) rest.toArray(new Dag[rest.size()]));
        }

        private Object peek() {
            return (pos < items.size()) ? items.get(pos) : null;
        }

        private Dag equation() {
            Dag left = sum();
            if ("=".equals(peek())) {
                pos++;
                return new Dag(Dag.EQUATION, new Dag[] {left, sum()});
            }
            return left;
        }

        private Dag sum() {
            List terms = new ArrayList();
            boolean negate = false;
            if ("-".equals(peek())) {
                pos++;
                negate = true;
            }
            while (true) {
                Dag term = product();
                terms.add(negate ? negated(term) : term);
                if ("+".equals(peek()) || "-".equals(peek())) {
                    negate = "-".equals(items.get(pos++));
                } else {
                    break;
                }
            }
            return (terms.size() == 1) ? (Dag) terms.get(0) : new Dag(Dag.SUM, (Dag[]) terms.toArray(new Dag[terms.size()]));
        }

        private Dag negated(Dag term) {
            if (term.getType() == Dag.INTPOS) {
                return new Dag(Dag.INTNEG, term.getData());
            }
            return new Dag(Dag.PROD, new Dag[] {new Dag(Dag.INTNEG, "1"), term});
        }

        private Dag product() {
            List factors = new ArrayList();
            factors.add(atom());
            while ("*".equals(peek()) || "/".equals(peek()) || peek() instanceof Dag) {
                boolean divide = "/".equals(peek());
                if (!(peek() instanceof Dag)) {
                    pos++;
                }
                Dag factor = atom();
                factors.add(divide ? new Dag(Dag.POWER, new Dag[] {factor, new Dag(Dag.INTNEG, "1")}) : factor);
            }
            return (factors.size() == 1) ? (Dag) factors.get(0) : new Dag(Dag.PROD, (Dag[]) factors.toArray(new Dag[factors.size()]));
        }

        private Dag atom() {
            Object item = peek();
            if (item instanceof Dag) {
                pos++;
                Dag atom = (Dag) item;
                // a name before a fenced argument list is a function call
                if (atom.getType() == Dag.NAME && peek() instanceof Dag && isArguments()) {
                    Dag args = (Dag) items.get(pos++);
                    Dag[] list = (args.getType() == Dag.EXPSEQ) ? children(args) : new Dag[] {args};
                    return new Dag(Dag.FUNCTION, new Dag[] {atom, new Dag(Dag.EXPSEQ, list)});
                }
                return atom;
            }
            pos++;
            return new Dag(Dag.NAME, String.valueOf(item));
        }

        private boolean isArguments() {
            return argumentPositions.contains(Integer.valueOf(pos));
        }

        private static Dag[] children(Dag dag) {
            Dag[] children = new Dag[dag.getLength()];
            for (int i = 0; i < children.length; i++) {
                children[i] = dag.getChild(i);
            }
            return children;
        }
    }
}
