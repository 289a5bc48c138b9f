/*
 * toMathML writes a model recursively as elements named by their tags, wrapping anything that is
 * not a math model in a math element. Attributes are written only when their names match a simple
 * identifier pattern, with their values escaped. Text is escaped, and characters above 127 are
 * written as upper-case hex references. format reports the start, writes each math model found in
 * a depth-first walk on its own line, and then reports the end.
 */
package com.tallezo.mathdoc.io.mathml.export;

import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.WmiExportFormatter;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.io.IOException;
import java.util.Iterator;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathMLPresentationFormatter extends WmiExportFormatter {

    public static final String NAMESPACE = "http://www.w3.org/1998/Math/MathML";

    private final WmiMathDocumentView view;

    public WmiMathMLPresentationFormatter(WmiMathDocumentView view) {
        this.view = view;
    }

    /** The presentation MathML of a formula's model (its math element when it is a whole formula). */
    public static String toMathML(WmiModel model) throws WmiNoReadAccessException {
        StringBuffer buf = new StringBuffer();
        if (model.getTag() != WmiModelTag.MATH) {
            buf.append("<math xmlns=\"").append(NAMESPACE).append("\">");
            append(model, buf);
            buf.append("</math>");
        } else {
            append(model, buf);
        }
        return buf.toString();
    }

    private static void append(WmiModel model, StringBuffer buf) throws WmiNoReadAccessException {
        String name = model.getTag().toString();
        buf.append('<').append(name);
        if (model.getTag() == WmiModelTag.MATH) {
            buf.append(" xmlns=\"").append(NAMESPACE).append('"');
        }
        WmiAttributeSet attributes = model.getAttributes();
        for (Iterator i = attributes.getAttributeNames(); i.hasNext();) {
            String key = (String) i.next();
            if (key.matches("[A-Za-z][A-Za-z0-9_.-]*") && !"xmlns".equals(key)) {
                buf.append(' ').append(key).append("=\"");
                escape(String.valueOf(attributes.getAttribute(key)), buf);
                buf.append('"');
            }
        }
        buf.append('>');
        if (model instanceof WmiTextModel) {
            escape(((WmiTextModel) model).getText(), buf);
        } else if (model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            for (int i = 0; i < composite.getChildCount(); i++) {
                append(composite.getChild(i), buf);
            }
        }
        buf.append("</").append(name).append('>');
    }

    private static void escape(String text, StringBuffer buf) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                buf.append("&lt;");
            } else if (c == '>') {
                buf.append("&gt;");
            } else if (c == '&') {
                buf.append("&amp;");
            } else if (c == '"') {
                buf.append("&quot;");
            } else if (c > 127) {
                buf.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
            } else {
                buf.append(c);
            }
        }
    }

    public boolean canSetEncoder() {
        return false;
    }

    protected boolean ignoreHiddenModels() {
        return true;
    }

    /** Writes every formula under the root model, one math element a line. */
    protected int format() throws WmiFormatException, WmiNoReadAccessException {
        reportFormatBegin();
        try {
            writeFormulas(getRootModel());
        } catch (IOException e) {
            throwFormatException(e);
        }
        reportFormatEnd();
        return FORMAT_SUCCESS;
    }

    private void writeFormulas(WmiModel model) throws WmiNoReadAccessException, IOException {
        if (model instanceof WmiMathModel) {
            writeMathModel((WmiMathModel) model);
        } else if (model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            for (int i = 0; i < composite.getChildCount(); i++) {
                writeFormulas(composite.getChild(i));
            }
        }
    }

    public void writeMathModel(WmiMathModel model) throws WmiNoReadAccessException, IOException {
        writeBinary(toMathML(model));
        writeBinary("\n");
    }

    public void writeTextModel(WmiTextModel model) throws WmiNoReadAccessException, IOException {
        StringBuffer buf = new StringBuffer();
        escape(model.getText(), buf);
        writeBinary(buf.toString());
    }

    public void writeAttribute(Object key, Object value) throws IOException {
        writeBinary(" " + key + "=\"" + value + "\"");
    }
}
