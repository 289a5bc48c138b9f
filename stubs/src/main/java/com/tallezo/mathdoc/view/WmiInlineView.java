package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.io.mathml.export.WmiMathMLPresentationFormatter;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import net.sourceforge.jeuclid.MathMLParserSupport;
import net.sourceforge.jeuclid.context.LayoutContextImpl;
import net.sourceforge.jeuclid.context.Parameter;
import net.sourceforge.jeuclid.layout.JEuclidView;

import org.w3c.dom.Document;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiInlineView extends WmiAbstractCompositeView {

    private static final float MATH_SIZE = 18f;

    private int verticalOffset = 0;
    private Document mathML;

    public WmiInlineView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }

    /** A formula's view: it hands the drawing of the whole formula to JEuclid. */
    boolean isMathRoot() {
        return model instanceof WmiMathWrapperModel;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    private static LayoutContextImpl createContext() {
        LayoutContextImpl context = new LayoutContextImpl(LayoutContextImpl.getDefaultLayoutContext());
        context.setParameter(Parameter.MATHSIZE, Float.valueOf(MATH_SIZE));
        return context;
    }

    public void layoutView() throws WmiNoReadAccessException {
        super.layoutView();
        if (isMathRoot()) {
            try {
                mathML = MathMLParserSupport.parseString(WmiMathMLPresentationFormatter.toMathML(model));
                Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
                JEuclidView view = new JEuclidView(mathML, createContext(), g);
                int ascent = (int) Math.ceil(view.getAscentHeight());
                width = Math.max((int) Math.ceil(view.getWidth()), width);
                height = ascent + (int) Math.ceil(view.getDescentHeight());
                baseline = ascent;
                g.dispose();
            } catch (Exception e) {
                throw new WmiNoReadAccessException(model, e);
            }
        }
    }

    public void draw(Graphics2D g, WmiRenderPath path, Rectangle clip) throws WmiNoReadAccessException {
        if (isMathRoot() && mathML != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(Color.BLACK);
            JEuclidView view = new JEuclidView(mathML, createContext(), g2);
            view.draw(g2, x + path.getHorizontalOffset(), y + baseline + verticalOffset + path.getVerticalOffset());
            g2.dispose();
        } else {
            super.draw(g, path, clip);
        }
    }
}
