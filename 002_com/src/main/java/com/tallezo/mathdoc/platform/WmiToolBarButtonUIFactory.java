package com.tallezo.mathdoc.platform;

import com.tallezo.mathdoc.components.WmiComponentUtil;
import com.tallezo.util.RuntimePlatform;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * A factory class for creating a regular looking button for use
 * in a toolbar. When running on the mac, a button that displays
 * 'focus like' states is created.
 *
 */
public class WmiToolBarButtonUIFactory {

    
    /**
     * Creates a ButtonUI for toolbar buttons
     * @return a ButtonUI for a toolbar button
     */
    public static ButtonUI createUI() {
        // The platform is checked on every call, so Mac buttons get the darkened-icon look while
        // others get the rollover highlight.
        if (RuntimePlatform.isMac()) {
            return new MacToolBarButtonUI();
        }
        return new WindowsUnixToolBarButtonUI();
    }
    
    
    /**
     * Prevent instances of this class from getting created.
     */
    private WmiToolBarButtonUIFactory() {
        // Intentionally empty.
    }

    
    
    /**
     * The UI that will be installed for toolbar buttons running on Mac
     */
    public static class MacToolBarButtonUI extends BasicButtonUI {

        
        /*
         *  (non-Javadoc)
         * @see javax.swing.plaf.basic.BasicButtonUI#installUI(javax.swing.JComponent)
         */
        public void installUI(JComponent c) {
            super.installUI(c);
            // The pressed icon is derived from the icon present at install time, replacing any
            // pressed icon already set; only ImageIcon icons get one.
            installPressedIcon(c);
            c.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            // Toolbar text on Mac uses a 10-point version of the button's font.
            c.setFont(c.getFont().deriveFont(10.0f));
        }

        
        
        /**
         * For Mac the icon that is drawn will be darkened to give a 'pressed'
         * look. A dark version is created here for the button's pressed icon
         * @param c  The button to install the icon into
         */
        private void installPressedIcon(JComponent c) {
            AbstractButton button = (AbstractButton)c;
            Icon icon = button.getIcon();
            if (icon instanceof ImageIcon) {
                // An ARGB copy of the icon is made so that transparency survives the darkening.
                BufferedImage bufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), 
                                 BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = bufferedImage.createGraphics();
                g2.drawImage(((ImageIcon) icon).getImage(), 0, 0, null);
                // SRC_ATOP paints black at half strength only over pixels the icon already covers,
                // so transparent areas stay clear.
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.5F));
                g2.setColor(Color.BLACK);
                g2.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
                g2.dispose();
                
                button.setPressedIcon(new ImageIcon(bufferedImage));
            }
        }
        
        
        
        /*
         *  (non-Javadoc)
         * @see javax.swing.plaf.ComponentUI#paint(java.awt.Graphics, javax.swing.JComponent)
         */
        public void paint(Graphics g, JComponent c) {
            AbstractButton button = (AbstractButton)c;
            Icon icon = null;
            ButtonModel model = button.getModel();
            // A selected button gets a light grey fill behind its icon.
            if (model.isSelected()) {
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(0, 0, button.getWidth(), button.getHeight());
            }
            
            // Pressed shows the pressed icon and disabled shows the disabled icon; if either is
            // missing, the normal icon is used.
            if (model.isPressed()) {
                icon = button.getPressedIcon();
            } else if (!button.isEnabled()) {
                icon = button.getDisabledIcon();
            }
            
            if (icon == null) {
                icon = button.getIcon();
            }
          
            if (icon != null) {
                // Offset 1,1 matches the 1-pixel empty border set at install.
                icon.paintIcon(button, g, 1, 1);
            }
            
            String text = button.getText();
            if (text != null) {
                Rectangle r = WmiComponentUtil.centerTextInButton(button);
                g.setColor(button.getForeground());
                FontMetrics fm = g.getFontMetrics();
                // -1 draws no mnemonic underline.
                BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, -1, r.x + getTextShiftOffset(), 
                                r.y+fm.getAscent() + getTextShiftOffset());
                
            }
        }        
    }
    
    
    /**
     * The UI that will be installed for toolbar buttons running on Windows or Unix
     */
    public static class WindowsUnixToolBarButtonUI extends WmiRolloverHighlightButtonUI {
        
    }    
}
