package com.tallezo.mathdoc.model;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;

import java.io.PrintStream;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiModelWriter {

    private final PrintStream out;

    public WmiModelWriter(PrintStream out) {
        this.out = out;
    }

    /** Prints the model tree, one model a line, indented by depth. */
    public void report(WmiModel model, boolean withAttributes) throws WmiNoReadAccessException {
        report(model, withAttributes, "");
        out.flush();
    }

    private void report(WmiModel model, boolean withAttributes, String indent) throws WmiNoReadAccessException {
        StringBuffer line = new StringBuffer(indent).append(model.getTag());
        if (model instanceof WmiTextModel) {
            line.append(" \"").append(((WmiTextModel) model).getText()).append('"');
        }
        if (withAttributes && model.getAttributes().getAttributeCount() > 0) {
            line.append(' ').append(model.getAttributes());
        }
        out.println(line);
        if (model instanceof WmiCompositeModel) {
            WmiCompositeModel composite = (WmiCompositeModel) model;
            for (int i = 0; i < composite.getChildCount(); i++) {
                report(composite.getChild(i), withAttributes, indent + "  ");
            }
        }
    }
}
