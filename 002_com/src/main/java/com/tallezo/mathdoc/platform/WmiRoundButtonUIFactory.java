package com.tallezo.mathdoc.platform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A factory class that creates a UI for 'round' buttons. The look is a
 * circular graphic or icon with text shown below the circle. The circle
 * is colored based on the button state. 
 *
 */
public class WmiRoundButtonUIFactory {
    
    /**
     * Creates a ButtonUI for round buttons 
     * @return a ButtonUI for a round button
     */
    public static ButtonUI createUI() {
        // A new UI instance is returned on every call.
        return new RoundButtonUI();
    }

    /**
     * Prevent instances of this class from being created
     */
    private WmiRoundButtonUIFactory() {
        // Intentionally empty
    }
    
    /**
     * Renders a 'round' looking button. 
     */
    private static class RoundButtonUI extends BasicButtonUI{

        public void installUI(JComponent c) {
            super.installUI(c);
    
            // Current, minimum, maximum and preferred sizes are all set here from the text and
            // icon present at install time.
            Dimension d = getPreferredSize(c);
            c.setSize(d);
            c.setMaximumSize(d);
            c.setMinimumSize(d);
            c.setPreferredSize(d);
            // Not opaque, so the corners outside the circle show the parent.
            c.setOpaque(false);
            ((AbstractButton)c).setRolloverEnabled(true);
        }
        
        public void paint(Graphics g, JComponent c) {
            AbstractButton button = (AbstractButton)c;
            int defaultGap = getDefaultTextIconGap(button);
            
            SizeCalculation calculation = calculateSizes(c);
            Color paintColor = c.getBackground();
            ButtonModel model = button.getModel();
            // Pressed outranks rollover, which outranks disabled; an idle enabled button uses its
            // background colour.
            if (model.isPressed()) {
                paintColor = paintColor.darker();
            } else if (model.isRollover()) {
                paintColor = paintColor.brighter();
            } else if (!model.isEnabled()) {
                paintColor = Color.LIGHT_GRAY;
            }
            
            Graphics2D g2 = (Graphics2D)g;   
            // Vertical gradient from white, starting 5 pixels above the top, down to the state
            // colour at the circle's bottom edge.
            GradientPaint gradient = new GradientPaint(0, -5, Color.WHITE, 0, 
                            calculation.circleSize, paintColor);
            g2.setPaint(gradient);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fillOval(calculation.circleXOffset, 0, calculation.circleSize, calculation.circleSize);
            g2.setStroke(new BasicStroke(2.0f));
            
            // The diagonal gradient, dark grey at the top-left to white, makes the 2-pixel rim
            // look bevelled.
            gradient = new GradientPaint(0, 0, Color.DARK_GRAY, calculation.circleSize, 
                    calculation.circleSize, Color.WHITE);
            g2.setPaint(gradient);
            g2.drawOval(calculation.circleXOffset, 0, calculation.circleSize, calculation.circleSize);
                      
            Icon icon = button.getIcon();
            if (icon != null) {
                // The icon is inset by half the text-icon gap from the circle's top-left, which
                // centres it because circleSize is the icon size plus one gap.
                icon.paintIcon(c, g2, calculation.circleXOffset + defaultGap / 2, defaultGap / 2);
            }
            
            g2.setColor(Color.BLACK);
            // The baseline sits one font descent above circleSize + labelHeight + gap, the total
            // used for the preferred height. Text must not be null, since both sizing and drawing
            // use it directly.
            g2.drawString(button.getText(), calculation.labelXOffset,
                            calculation.circleSize + calculation.labelHeight + defaultGap
                            - c.getFontMetrics(c.getFont()).getDescent());
        }
        
        public Dimension getPreferredSize(JComponent c) {
            SizeCalculation calculation = calculateSizes(c);            
            
            // Width is the wider of circle and label; height stacks circle, label and gap.
            return new Dimension(Math.max(calculation.circleSize, calculation.labelWidth), 
                            calculation.circleSize + calculation.labelHeight + getDefaultTextIconGap((AbstractButton)c));
        }
        
        private SizeCalculation calculateSizes(JComponent c) {
            SizeCalculation calculation = new SizeCalculation();
            String text = ((AbstractButton)c).getText();
            FontMetrics fm = c.getFontMetrics(c.getFont());
            calculation.labelWidth = fm.stringWidth(text);
            // Descent is added to the font height, giving extra room below the baseline.
            calculation.labelHeight = fm.getHeight() + fm.getDescent();
            
            int circleSize = 32;
            Icon i = ((AbstractButton)c).getIcon();
            if (i != null) {
                // Without an icon the circle is 32 pixels; otherwise it is the longer icon side
                // plus the gap, e.g. a 24x16 icon with gap 4 gives 28.
                circleSize = Math.max(i.getIconWidth(), i.getIconHeight()) + 
                    getDefaultTextIconGap((AbstractButton)c);
            }
            calculation.circleSize = circleSize;
            
            // Whichever is narrower is centred under the other: a label 60 wide and a circle 32
            // give circleXOffset 14 and labelXOffset 0.
            calculation.circleXOffset = Math.max(0, (calculation.labelWidth - calculation.circleSize)/2);
            calculation.labelXOffset = Math.max(0, (calculation.circleSize - calculation.labelWidth)/2);
            
            return calculation;
        }
        
        private static class SizeCalculation {
            public int labelWidth;
            public int labelHeight;
            public int circleSize;
            public int circleXOffset;
            public int labelXOffset;
        }
    }
}
