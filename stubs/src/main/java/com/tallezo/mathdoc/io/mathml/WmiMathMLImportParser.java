/*
 * Turns MathML text into document models: formatInput swaps known named entities, except XML's
 * five, for numeric references, and parse reads the whole reader, DOM-parses it without loading an
 * external DTD, demands a math root and adds it at the index as a paragraph holding a wrapper
 * model. Any read or parse failure becomes a WmiParseException. build maps presentation elements
 * to models with their attributes, skipping annotations and keeping only a semantics element's
 * first child. content rewrites content MathML as presentation rows: divide gives a fraction,
 * power a superscript, other functions their name and a fenced comma list. Every builder uses the
 * doc field that parse sets.
 */
package com.tallezo.mathdoc.io.mathml;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.io.WmiImportParser;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiMathMLParagraphModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.math.WmiDimensionUnit;
import com.tallezo.mathdoc.model.math.WmiFractionModel;
import com.tallezo.mathdoc.model.math.WmiGenericMathModel;
import com.tallezo.mathdoc.model.math.WmiIdentifierModel;
import com.tallezo.mathdoc.model.math.WmiInlineMathModel;
import com.tallezo.mathdoc.model.math.WmiMathFencedModel;
import com.tallezo.mathdoc.model.math.WmiMathMultiscriptModel;
import com.tallezo.mathdoc.model.math.WmiMathOperatorModel;
import com.tallezo.mathdoc.model.math.WmiMathSpaceModel;
import com.tallezo.mathdoc.model.math.WmiMathStringModel;
import com.tallezo.mathdoc.model.math.WmiMathTableModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.mathdoc.model.math.WmiNumericModel;
import com.tallezo.mathdoc.model.math.WmiOverModel;
import com.tallezo.mathdoc.model.math.WmiRootModel;
import com.tallezo.mathdoc.model.math.WmiSubSupModel;
import com.tallezo.mathdoc.model.math.WmiSubscriptModel;
import com.tallezo.mathdoc.model.math.WmiSuperscriptModel;
import com.tallezo.mathdoc.model.math.WmiUnderModel;
import com.tallezo.mathdoc.model.math.WmiUnderOverModel;
import com.tallezo.util.WmiMathEntityNameMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathMLImportParser implements WmiImportParser {

    private static final Pattern ENTITY = Pattern.compile("&([A-Za-z][A-Za-z0-9]*);");
    private static final String MINUS = "\u2212";

    private WmiMathDocumentModel doc;

    /**
     * Readies MathML text for the parser: named character entities become numeric references
     * (the text carries no DTD to define them). The options are kept for the callers' sake.
     */
    public static String formatInput(String input, String encoding, int options) {
        Matcher m = ENTITY.matcher(input);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            char c = WmiMathEntityNameMapper.getUnicodeCharacter(name);
            boolean xml = name.equals("amp") || name.equals("lt") || name.equals("gt") || name.equals("quot") || name.equals("apos");
            m.appendReplacement(out, Matcher.quoteReplacement((xml || c == 0) ? m.group() : "&#" + (int) c + ";"));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Parses one math element (presentation or content MathML) and inserts it into the document
     * at the index, as a paragraph holding the formula.
     */
    public void parse(Reader reader, WmiMathDocumentModel document, int index) throws WmiParseException, WmiNoReadAccessException, WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        this.doc = document;
        Element root;
        try {
            StringBuffer text = new StringBuffer();
            BufferedReader in = new BufferedReader(reader);
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                text.append(line).append('\n');
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            root = builder.parse(new InputSource(new StringReader(formatInput(text.toString(), null, 0)))).getDocumentElement();
        } catch (Exception e) {
            throw new WmiParseException(String.valueOf(e.getMessage()), reader);
        }
        if (!"math".equals(localName(root))) {
            throw new WmiParseException("no math element", reader);
        }
        WmiMathWrapperModel wrapper = new WmiMathWrapperModel(doc);
        copyAttributes(root, wrapper);
        addChildren(root, wrapper);
        WmiMathMLParagraphModel paragraph = new WmiMathMLParagraphModel(doc);
        paragraph.appendChild(wrapper);
        document.addChild(paragraph, index);
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static List elements(Element parent) {
        List list = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String name = localName(n);
                if (!name.equals("annotation") && !name.equals("annotation-xml")) {
                    list.add(n);
                }
            }
        }
        return list;
    }

    private void addChildren(Element element, WmiCompositeModel parent) throws WmiNoWriteAccessException {
        List children = elements(element);
        for (int i = 0; i < children.size(); i++) {
            WmiModel child = build((Element) children.get(i));
            if (child != null) {
                parent.appendChild(child);
            }
        }
    }

    private static void copyAttributes(Element element, WmiModel model) throws WmiNoWriteAccessException {
        NamedNodeMap map = element.getAttributes();
        WmiAttributeSet attributes = new WmiAttributeSet();
        for (int i = 0; i < map.getLength(); i++) {
            String name = map.item(i).getNodeName();
            String value = map.item(i).getNodeValue();
            if (name.equals("xmlns") || name.startsWith("xmlns:")) {
                continue;
            }
            if (model instanceof WmiMathSpaceModel && (name.equals("width") || name.equals("height") || name.equals("depth"))) {
                attributes.addAttribute(name, WmiDimensionUnit.createDimension(value, null));
            } else {
                attributes.addAttribute(name, value);
            }
        }
        model.addAttributes(attributes);
    }

    private WmiModel build(Element element) throws WmiNoWriteAccessException {
        String name = localName(element);
        String text = element.getTextContent().trim();
        WmiModel model;
        if (name.equals("mi")) {
            model = new WmiIdentifierModel(doc, text);
        } else if (name.equals("mn")) {
            model = new WmiNumericModel(doc, text);
        } else if (name.equals("mo")) {
            model = new WmiMathOperatorModel(doc, text);
        } else if (name.equals("ms")) {
            model = new WmiMathStringModel(doc, text, WmiModelTag.MATH_STRING);
        } else if (name.equals("mtext")) {
            model = new WmiMathStringModel(doc, text, WmiModelTag.MATH_TEXT);
        } else if (name.equals("mspace")) {
            model = new WmiMathSpaceModel(doc);
        } else if (name.equals("semantics")) {
            List children = elements(element);
            return children.isEmpty() ? null : build((Element) children.get(0));
        } else if (name.equals("ci") || name.equals("cn") || name.equals("csymbol") || name.equals("apply")) {
            return content(element);
        } else {
            WmiCompositeModel composite = composite(name);
            addChildren(element, composite);
            model = composite;
        }
        copyAttributes(element, model);
        return model;
    }

    private WmiCompositeModel composite(String name) {
        if (name.equals("mrow")) {
            return new WmiInlineMathModel(doc);
        } else if (name.equals("mfrac")) {
            return new WmiFractionModel(doc);
        } else if (name.equals("msqrt")) {
            return new WmiRootModel.WmiSquareRootModel(doc);
        } else if (name.equals("mroot")) {
            return new WmiRootModel(doc);
        } else if (name.equals("msup")) {
            return new WmiSuperscriptModel(doc);
        } else if (name.equals("msub")) {
            return new WmiSubscriptModel(doc);
        } else if (name.equals("msubsup")) {
            return new WmiSubSupModel(doc);
        } else if (name.equals("mover")) {
            return new WmiOverModel(doc);
        } else if (name.equals("munder")) {
            return new WmiUnderModel(doc);
        } else if (name.equals("munderover")) {
            return new WmiUnderOverModel(doc);
        } else if (name.equals("mmultiscripts")) {
            return new WmiMathMultiscriptModel(doc);
        } else if (name.equals("mfenced")) {
            return new WmiMathFencedModel(doc);
        } else if (name.equals("mtable")) {
            return new WmiMathTableModel(doc);
        } else if (name.equals("mtr")) {
            return new WmiMathTableModel.WmiMathTableRowModel(doc);
        } else if (name.equals("mtd")) {
            return new WmiMathTableModel.WmiMathTableDataModel(doc);
        }
        WmiModelTag tag = WmiModelTag.forName(name);
        return (tag != null) ? new WmiGenericMathModel(doc, tag) : new WmiInlineMathModel(doc);
    }

    // content MathML, turned into presentation models

    private WmiModel content(Element element) throws WmiNoWriteAccessException {
        String name = localName(element);
        if (name.equals("cn")) {
            StringBuffer number = new StringBuffer();
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                number.append((n instanceof Element) ? ("e-notation".equals(element.getAttribute("type")) ? "e" : "/") : n.getTextContent().trim());
            }
            String value = number.toString();
            if (value.indexOf('/') > 0) {
                WmiFractionModel fraction = new WmiFractionModel(doc);
                fraction.appendChild(new WmiNumericModel(doc, value.substring(0, value.indexOf('/'))));
                fraction.appendChild(new WmiNumericModel(doc, value.substring(value.indexOf('/') + 1)));
                return fraction;
            }
            return new WmiNumericModel(doc, value);
        } else if (!name.equals("apply")) {
            return new WmiIdentifierModel(doc, element.getTextContent().trim());
        }
        List parts = elements(element);
        if (parts.isEmpty()) {
            return new WmiInlineMathModel(doc);
        }
        Element head = (Element) parts.get(0);
        String op = localName(head);
        List args = new ArrayList();
        for (int i = 1; i < parts.size(); i++) {
            Element arg = (Element) parts.get(i);
            if (!localName(arg).equals("degree") && !localName(arg).equals("bvar")) {
                args.add(arg);
            }
        }
        if (op.equals("divide") && args.size() == 2) {
            return pair(new WmiFractionModel(doc), (Element) args.get(0), (Element) args.get(1), false);
        } else if (op.equals("power") && args.size() == 2) {
            return pair(new WmiSuperscriptModel(doc), (Element) args.get(0), (Element) args.get(1), true);
        } else if (op.equals("root") && args.size() == 1) {
            WmiCompositeModel root = new WmiRootModel.WmiSquareRootModel(doc);
            root.appendChild(content((Element) args.get(0)));
            return root;
        } else if (op.equals("minus") && args.size() == 1) {
            return row(new Object[] {MINUS, operand((Element) args.get(0))});
        }
        String infix = infix(op);
        List items = new ArrayList();
        if (infix != null) {
            for (int i = 0; i < args.size(); i++) {
                if (i > 0) {
                    items.add(infix);
                }
                items.add(op.equals("plus") || op.equals("eq") ? content((Element) args.get(i)) : operand((Element) args.get(i)));
            }
        } else {
            WmiInlineMathModel arguments = new WmiInlineMathModel(doc);
            for (int i = 0; i < args.size(); i++) {
                if (i > 0) {
                    arguments.appendChild(new WmiMathOperatorModel(doc, ","));
                }
                arguments.appendChild(content((Element) args.get(i)));
            }
            items.add(new WmiIdentifierModel(doc, op.equals("ci") || op.equals("csymbol") ? head.getTextContent().trim() : op));
            items.add("\u2061");
            items.add(fenced(arguments));
        }
        return row(items.toArray());
    }

    private static String infix(String op) {
        String[][] table = {{"plus", "+"}, {"minus", MINUS}, {"times", "\u22c5"}, {"eq", "="}, {"neq", "\u2260"},
            {"lt", "<"}, {"gt", ">"}, {"leq", "\u2264"}, {"geq", "\u2265"}, {"and", "\u2227"}, {"or", "\u2228"}};
        for (int i = 0; i < table.length; i++) {
            if (table[i][0].equals(op)) {
                return table[i][1];
            }
        }
        return null;
    }

    /** An argument of a tighter operator: sums and differences get parentheses. */
    private WmiModel operand(Element arg) throws WmiNoWriteAccessException {
        WmiModel model = content(arg);
        if ("apply".equals(localName(arg))) {
            List parts = elements(arg);
            String op = parts.isEmpty() ? "" : localName((Element) parts.get(0));
            if (op.equals("plus") || op.equals("minus")) {
                WmiInlineMathModel inner = new WmiInlineMathModel(doc);
                inner.appendChild(model);
                return fenced(inner);
            }
        }
        return model;
    }

    private WmiModel pair(WmiCompositeModel model, Element first, Element second, boolean wrapFirst) throws WmiNoWriteAccessException {
        model.appendChild(wrapFirst ? operand(first) : content(first));
        model.appendChild(content(second));
        return model;
    }

    private WmiModel fenced(WmiModel inner) throws WmiNoWriteAccessException {
        WmiMathFencedModel fence = new WmiMathFencedModel(doc);
        fence.appendChild(inner);
        return fence;
    }

    private WmiModel row(Object[] items) throws WmiNoWriteAccessException {
        WmiInlineMathModel row = new WmiInlineMathModel(doc);
        for (int i = 0; i < items.length; i++) {
            row.appendChild((items[i] instanceof String) ? new WmiMathOperatorModel(doc, (String) items[i]) : (WmiModel) items[i]);
        }
        return row;
    }
}
