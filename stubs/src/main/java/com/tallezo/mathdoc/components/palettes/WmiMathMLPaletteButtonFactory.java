package com.tallezo.mathdoc.components.palettes;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiMathMLPaletteButtonFactory {

    /** The buttons of a menu's top level. */
    public static class TopLevelPaletteButton extends JButton {
        public TopLevelPaletteButton(String text) {
            super(text);
        }
    }

    private static AbstractButton button(String text, boolean topLevel, int width, int height) {
        AbstractButton button = topLevel ? new TopLevelPaletteButton(text) : new JButton(text);
        if (width > 0 && height > 0) {
            button.setPreferredSize(new Dimension(width, height));
        }
        return button;
    }

    /** A button showing the icon found under the resource path, or the icon's name. */
    public AbstractButton createButton(String imagePath, String iconName, boolean topLevel, int width, int height) {
        URL url = (iconName != null) ? getClass().getClassLoader().getResource(imagePath + iconName) : null;
        AbstractButton b = button((url != null) ? "" : String.valueOf(iconName), topLevel, width, height);
        if (url != null) {
            b.setIcon(new ImageIcon(url));
        }
        return b;
    }

    /** A button labelled with the text of the MathML markup. */
    public AbstractButton createButton(String markup, boolean topLevel, int width, int height) {
        return button(markup.replaceAll("<[^>]*>", ""), topLevel, width, height);
    }

    public AbstractButton createButton(char symbol, boolean topLevel) {
        return button(String.valueOf(symbol), topLevel, 0, 0);
    }
}
