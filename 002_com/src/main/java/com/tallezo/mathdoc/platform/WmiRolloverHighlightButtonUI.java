package com.tallezo.mathdoc.platform;

import com.tallezo.mathdoc.components.WmiComponentUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * A UI for a button, that shows roll over effects.
 *
 */
public class WmiRolloverHighlightButtonUI extends BasicButtonUI {

    /**
     * Part selectors passed to getPaintingColor.
     */
    protected static final int PAINT_BACKGROUND = 1;
    protected static final int PAINT_BORDER = 2;

    /*
     *  (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicButtonUI#installUI(javax.swing.JComponent)
     */
    public void installUI(JComponent c) {
        super.installUI(c); 
        // Rollover must be enabled or the model never reports isRollover, and the hover highlight
        // would never appear.
        c.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        ((AbstractButton)c).setRolloverEnabled(true);
    }
    
    /**
     * Determines the color to paint the specified component, or part of
     * the component, based on its model. 
     * @param part PAINT_BACKGROUND or PAINT_BORDER
     * @param b the button being painted
     * @return the color to paint with, or null if nothing should be painted
     */
    protected Color getPaintingColor(int part, AbstractButton b) {
        Color ret = null;
        
        ButtonModel model = b.getModel();
        // Priority is pressed, then selected, then rollover; an idle button or an unknown part
        // yields null, meaning nothing is painted.
        switch (part) {
            case PAINT_BACKGROUND: {
                if (model.isPressed()) {
                    ret = b.getBackground().darker();
                } else if (model.isSelected()) {
                    ret = Color.WHITE;
                } else if (model.isRollover()) {
                    ret = b.getBackground().brighter();
                } 
                break;
            }
            
            case PAINT_BORDER:
            {
                if (model.isPressed()) {
                    ret = Color.GRAY;
                } else if (model.isSelected()) {
                    ret = Color.BLUE;
                } else if (model.isRollover()) {
                    ret = Color.LIGHT_GRAY;
                } 
                break;
            }
        }
        
        return ret;
    }

    /**
     * Paints the background of the button
     * @param g
     * @param button
     */
    protected void paintBackground(Graphics g, AbstractButton button) {
        Color fillColor = getPaintingColor(PAINT_BACKGROUND, button);
        // An opaque button is first cleared with its plain background; the state colour is then
        // laid over it as a rounded rectangle. A non-opaque idle button paints nothing here.
        if (button.isOpaque()) {
            g.setColor(button.getBackground());
            g.fillRect(0, 0, button.getWidth(), button.getHeight());
        }
        
        if (fillColor != null) {
            g.setColor(fillColor);
            g.fillRoundRect(0, 0, button.getWidth(), button.getHeight(), 2, 2);
        }
    }
   
    /**
     * Paints the button's border
     * @param g
     * @param button
     */
    protected void paintBorder(Graphics g, AbstractButton button) {
        Color colour = getPaintingColor(PAINT_BORDER, button);
        
        if (colour != null) {
            g.setColor(colour);
            // Width-1 and height-1 keep the right and bottom edges of the outline inside the
            // component.
            g.drawRoundRect(0, 0, button.getWidth() - 1, button.getHeight() - 1, 4, 4);
        }        
    }
    
    /**
     * Paints the contents (text and icon) of the button
     * @param g
     * @param button
     */
    protected void paintContents(Graphics g, AbstractButton button) {
        String text = button.getText();
        
        // The disabled icon replaces the normal one only when the button is disabled and a
        // disabled icon is set.
        Icon disabledIcon = !button.isEnabled() ? button.getDisabledIcon() : null;
        Icon i = disabledIcon == null ? button.getIcon() : disabledIcon;
        if (i != null) {  
            // When pressed, the icon moves one pixel right (x 3 instead of 2) to give a pushed
            // look.
            if (button.getModel().isPressed()) {
                i.paintIcon(button, g, 3, 2);
            } 
            else {
                i.paintIcon(button, g, 2, 2);
            }
        }
    
        if (text != null) {
            Rectangle r = WmiComponentUtil.centerTextInButton(button);
            FontMetrics fm = g.getFontMetrics();

            // A selected button keeps its foreground colour even when disabled.
            if (button.isEnabled() || button.isSelected()) {
                g.setColor(button.getForeground());
            } 
            else {
                g.setColor(Color.GRAY);
            }
        
            // -1 draws no mnemonic underline; the text shift offset moves the text while pressed,
            // matching the icon.
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, -1, r.x+getTextShiftOffset(), 
                            r.y + fm.getAscent() + getTextShiftOffset());
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.ComponentUI#paint(java.awt.Graphics, javax.swing.JComponent)
     */
    public void paint(Graphics g, JComponent c) {
        AbstractButton button = (AbstractButton)c;
        // Order matters: the border goes over the background fill, and the text and icon go on top
        // of both.
        paintBackground(g, button);
        paintBorder(g, button);
        paintContents(g, button);
    }
}
