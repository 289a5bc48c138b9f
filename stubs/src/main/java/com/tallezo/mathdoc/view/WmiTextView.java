package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiTextModel;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiTextView extends WmiAbstractView {

    static final Font FONT = new Font("Serif", Font.PLAIN, 16);
    private static FontMetrics metrics;

    private final int startOffset;
    private final int endOffset;

    public WmiTextView(WmiModel model, WmiMathDocumentView documentView) {
        this(model, documentView, 0, -1);
    }

    /** A view of the model's text from start to end (-1: to the end). */
    protected WmiTextView(WmiModel model, WmiMathDocumentView documentView, int start, int end) {
        super(model, documentView);
        this.startOffset = start;
        this.endOffset = end;
    }

    static synchronized FontMetrics getMetrics() {
        if (metrics == null) {
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            metrics = g.getFontMetrics(FONT);
            g.dispose();
        }
        return metrics;
    }

    public String getText() {
        String text = "";
        try {
            if (model instanceof WmiTextModel) {
                text = ((WmiTextModel) model).getText();
            }
        } catch (WmiNoReadAccessException e) {
            text = "";
        }
        int end = (endOffset < 0 || endOffset > text.length()) ? text.length() : endOffset;
        return text.substring(Math.min(startOffset, end), end);
    }

    public int getStartOffset() {
        return startOffset;
    }

    public WmiTextView createViewFragment(int start) {
        return new WmiTextView(model, documentView, startOffset + start, -1);
    }

    public WmiTextView createViewFragment(int start, int end) {
        return new WmiTextView(model, documentView, startOffset + start, startOffset + end);
    }

    public int getAdjustedBaseline() {
        return baseline;
    }

    /** The horizontal position of the offset within the view. */
    public int getOffsetPosition(int offset) {
        String text = getText();
        return getMetrics().stringWidth(text.substring(0, Math.max(0, Math.min(offset, text.length()))));
    }

    public void layoutView() {
        FontMetrics fm = getMetrics();
        width = Math.max(fm.stringWidth(getText()), 2);
        baseline = fm.getAscent();
        height = fm.getAscent() + fm.getDescent();
    }

    public void draw(Graphics2D g, WmiRenderPath path, Rectangle clip) {
        if (!isInsideMath()) {
            g.setFont(FONT);
            g.setColor(java.awt.Color.BLACK);
            g.drawString(getText(), x + path.getHorizontalOffset(), y + baseline + path.getVerticalOffset());
        }
    }
}
