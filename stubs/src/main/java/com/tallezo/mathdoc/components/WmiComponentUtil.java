package com.tallezo.mathdoc.components;

import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiComponentUtil {

    private WmiComponentUtil() {
    }

    /** The rectangle that centres the button's text in the button. */
    public static Rectangle centerTextInButton(AbstractButton button) {
        FontMetrics fm = button.getFontMetrics(button.getFont());
        String text = (button.getText() != null) ? button.getText() : "";
        int w = fm.stringWidth(text);
        int h = fm.getHeight();
        return new Rectangle((button.getWidth() - w) / 2, (button.getHeight() - h) / 2, w, h);
    }
}
