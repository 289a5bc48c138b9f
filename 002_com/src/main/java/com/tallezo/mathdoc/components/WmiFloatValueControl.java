package com.tallezo.mathdoc.components;

import com.tallezo.mathdoc.util.WmiResourcePackage;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class representing a slider, along with a few text indicators, that provides
 * control over some floating point value. The control contains a JSlider object
 * as well as a JFormattedTextField for displaying the currently selected value.
 */
public class WmiFloatValueControl extends JPanel implements ChangeListener, PropertyChangeListener
{
    /** Resource key suffix for the prompt text of the control */
    public static final String PROMPT_KEY = "PROMPT";
    /** Resource key suffix for the informational text shown below the prompt */
    public static final String INFO_KEY = "INFO";
    /** Resource key suffix for the label of the smallest selectable value */
    public static final String MIN_VAL_KEY = "MIN";
    /** Resource key suffix for the label of the largest selectable value */
    public static final String MAX_VAL_KEY = "MAX";

    /** Default number of digits to appear after the decimal point */
    public static final int DEFAULT_PRECISION = 2;

    // The amount by which the info and slider labels are scaled down
    // relative to the default label font
    private static final double FONT_SCALE = 0.8;
    
    // An integer ID for the controller represented by this object
    private int ctrlId;
    
    // The GUI slider control
    private JSlider ctrlSlider = null;
    // The GUI text field
    private JFormattedTextField ctrlTextField = null;

    // The currently selected control value
    private double ctrlValue = 0.0;

    // Various strings applied to the control
    private String promptString = null;
    private String infoString = null;
    private String minString = null;
    private String maxString = null;
    
    // The smallest and largest values that can be represented by the control
    private double ctrlMin = 0.0;
    private double ctrlMax = 1000.0;
    
    // The number of digits that appear after the decimal point
    private int ctrlPrecision = 0;

    // List of clients registered for value change notifications
    private Vector targets = new Vector();
    
    // A flag that stops slider changes from setting the value while the text field commits an edit
    private boolean inhibitValueUpdate = false;
    
    /**
     * Defaults to a vertical layout, with the prompt row stacked above the slider.
     */
    public WmiFloatValueControl(int id, String res_package, String prefix, int precision)
    {
        this(id, res_package, prefix, precision, BoxLayout.Y_AXIS);
    }
    
    /**
     * Constructor - pulls the all the text information shown on the GUI from the specified resource
     * package using 'prefix' to search for the exact strings. This constructor allows control over
     * whether the slider should be laid out vertically or horizontally.
     * 
     * @param   id			The ID for this control
     * @param   res_package Resource package containing the strings appearing on the control
     * @param   prefix		The string prepended to all the resource keys used to locate all string parameters
     * @param	precision	The number of digits shown after the decimal point
     * 
     * @param   axis  		A value representing whether the control should be laid out vertically or horizontally
     * 						(either BoxLayout.X_AXIS or BoxLayout.Y_AXIS)
     */
    public WmiFloatValueControl(int id, String res_package, String prefix, int precision, int axis)
    {
        super();
        
        ctrlId = id;
        ctrlPrecision = precision;
        // Strings and precision must be set before addComponents, which reads them to build the
        // labels and the number formatter.
        loadResources(res_package, prefix);

        setLayout(new BoxLayout(this, axis));
        addComponents();
    }

    /**
     * Constructor - pulls the all the text information shown on the GUI from the specified resource
     * package using 'prefix' to search for the exact strings.
     * 
     * @param   res_package Resource package containing the strings appearing on the control
     * @param   prefix		The string prepended to all the resource keys used to locate all string parameters
     * @param	precision	The number of digits shown after the decimal point
     * 
     */
    public WmiFloatValueControl(String res_package, String prefix, int precision)
    {
        this(-1, res_package, prefix, precision);
    }

    public WmiFloatValueControl(int id, String res_package, String prefix)
    {
        this(id, res_package, prefix, DEFAULT_PRECISION);
    }

    public WmiFloatValueControl(String res_package, String prefix)
    {
        this(-1, res_package, prefix, DEFAULT_PRECISION);
    }

    public void setDrawSliderTicks(boolean aFlag)
    {
    	if (ctrlSlider != null)
    	{
    		ctrlSlider.setPaintTicks(aFlag);
    	}
    }
    
    /**
     * Sets the smallest and largest numbers that can occur in the slider bar.
     * 
     * @param   min  The smallest number that can be set with the slider control
     * @param   max  The largest number that can be set with the slider control
     */
    public void setRange(double min, double max)
    {
        // Reapplying the current value clamps it into the new range, notifies targets and moves
        // the slider and field to match.
        ctrlMin = min;
        ctrlMax = max;
        
        double currentValue = getValue();
        setValue(currentValue);
    }

    /**
     * Returns the current slider value.
     * 
     * @return  The slider value, a number between some user-defined min and max value
     */
    public double getValue()
    {
        return ctrlValue;
    }

    /**
     * Sets the current slider value, within the user-defined range. This method notifies
     * the registered targets and updates the GUI components.
     * 
     * @param   newValue  The value to which the slider will be set
     */
    public void setValue(double newValue)
    {
        setValue(newValue, true, true);
    }

    /**
     * Sets the current slider value, within the user-defined range, while optionally omitting some of the
     * typical actions that registered targets and the UI widgets take when this method is invoked. In particular,
     * the update to the slider can be made without having the GUI components redrawn, though the value will still
     * be immediately changed.
     * 
     * @param   newValue  			The value to which the slider will be set
     * @param   notifyTargets		A boolean value specifying whether the clients depending on
     * 								this control should also be notified (true to notify clients)
     * @param   updateComponents	A boolean value specifying whether the text boxes and slider
     * 								bar shown on the GUI should be updated (true to update)
     */
    public void setValue(double newValue, boolean notifyTargets, boolean updateComponents)
    {
        // Out-of-range values are clamped to the nearest bound rather than rejected, the same way
        // rangeClamp does it.
        if (newValue < ctrlMin)
        {
            ctrlValue = ctrlMin;
        }
        else if (newValue > ctrlMax)
        {
            ctrlValue = ctrlMax;
        }
        else
        {
            ctrlValue = newValue;
        }
        
        // Targets are told before the slider and field are updated. When updateComponents is
        // false, the stored value still changes but the widgets keep showing the old one.
        if (notifyTargets)
        	notifyTargets();

        if (updateComponents)
        {
	        if (ctrlSlider != null)
	        {
	            boolean wasInhibited = inhibitValueUpdate;
	            inhibitValueUpdate = true;
	            ctrlSlider.setValue(getScaledSliderValue(ctrlValue));
	            inhibitValueUpdate = wasInhibited;
	        }
	        
	        if (ctrlTextField != null)
	        {
	            ctrlTextField.setValue(new Double(ctrlValue));
	        }
        }
    }

    /**
     * Generates the components that appear in the slider control convenience method
     */
    protected void addComponents()
    {
        JLabel promptLabel = new JLabel(promptString);
        Font scaledFont = promptLabel.getFont();
        // Info and end labels use the prompt font scaled down. For example, a 12 point font
        // becomes 9.6 point.
        scaledFont = scaledFont.deriveFont((float)(FONT_SCALE * scaledFont.getSize()));
        JLabel typicalLabel = new JLabel(infoString);
        typicalLabel.setFont(scaledFont);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
        labelPanel.add(promptLabel);
        labelPanel.add(Box.createVerticalStrut(2));
        labelPanel.add(typicalLabel);
        
        NumberFormat formatter = NumberFormat.getNumberInstance();
        // Minimum and maximum fraction digits are equal, so the field always shows exactly
        // ctrlPrecision decimals. With 2, 3 shows as 3.00.
        formatter.setMinimumFractionDigits(ctrlPrecision);
        formatter.setMaximumFractionDigits(ctrlPrecision);
        ctrlTextField = new JFormattedTextField(formatter);
        ctrlTextField.setColumns(5);
        ctrlTextField.setValue(new Double(getValue()));
        
        // Enter is routed to WmiTextInputHandler, so invalid text beeps instead of being
        // committed.
        ctrlTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "verify_edit");	
    	ctrlTextField.getActionMap().put("verify_edit", new WmiTextInputHandler());

        ctrlTextField.addPropertyChangeListener(this);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(labelPanel);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(ctrlTextField);
        add(panel);

        ctrlSlider = new JSlider();
        ctrlSlider.setUI(new FloatValueControlSliderUI(ctrlSlider));

        // End labels are shown only when both strings were found. Keys 0 and 100 are the ends of a
        // default JSlider's range.
        if (minString != null && maxString != null)
        {
	        Hashtable labelTable = new Hashtable();
	        JLabel minLabel = new JLabel(minString);
	        minLabel.setFont(scaledFont);
	
	        JLabel maxLabel = new JLabel(maxString);
	        maxLabel.setFont(scaledFont);
	        labelTable.put(new Integer(0), minLabel);
	        labelTable.put(new Integer(100), maxLabel);
	        ctrlSlider.setLabelTable(labelTable);
	        ctrlSlider.setPaintLabels(true);
        }
        ctrlSlider.setPaintTicks(true);
        // With the default 0 to 100 range, ticks fall at 0, 25, 50, 75 and 100.
        ctrlSlider.setMajorTickSpacing(25);
        ctrlSlider.setValue(getScaledSliderValue(ctrlValue));
        ctrlSlider.addChangeListener(this);
        add(ctrlSlider);
    }

    /**
     * Loads all the resources required for generating the strings shown on the control.
     * 
     * @param   package_name  The resource package containing the strings
     * @param   prefix  A user-defined string that prepends all of the more-specific 
     * 					string keys defined at the top of this file
     */
    protected void loadResources(String package_name, String prefix)
    {
        WmiResourcePackage pkg = WmiResourcePackage.getResourcePackage(package_name);
        promptString = pkg.getStringForKey(prefix + '.' + PROMPT_KEY);
        infoString = pkg.getStringForKey(prefix + '.' + INFO_KEY);
        minString = pkg.getStringForKey(prefix + '.' + MIN_VAL_KEY);
        maxString = pkg.getStringForKey(prefix + '.' + MAX_VAL_KEY);
    }

    /**
     * Forces a floating point slider value to fall within the range as set by the user.
     * 
     * @param   value  The slider control value
     *  
     * @return  The input value constrained to the user-defined range
     */
    private double rangeClamp(double value)
    {
        double result = value;

        if (result < ctrlMin)
        {
            result = ctrlMin;
        }
        else if (result > ctrlMax)
        {
            result = ctrlMax;
        }
        
        return result;
    }

    /**
     * Obtains a value representing a slider value scaled to an integer between 0 and 100, based on
     * the smallest and largest user-defined values that can occur.
     * 
     * @param   value	The user-defined floating point slider value
     * 
     * @return  An integer between 0 and 100 representing the input value rounded off and scaled
     *          against the range of possible floating point values
     */
    private int getScaledSliderValue(double value)
    {
        // Maps the clamped value onto the slider's 0 to 100 positions, rounding to the nearest
        // one. With min 0 and max 1000, 253.0 gives 25.3 and becomes position 25.
        int result = (int)Math.round(((rangeClamp(value) - ctrlMin) / (ctrlMax - ctrlMin)) * 100.0);
        return result;
    }

    /**
     * Obtains a value representing an unscaled slider value based on a scaled value between 0 and 100.
     * 
     * @param   value	The scaled integer value between 0 and 100 representing the value of the slider
     * 
     * @return  The floating point value represented by the integer input value
     */
    private double getScaledControlValue(int value)
    {
        // This is the inverse of getScaledSliderValue, but only at whole positions. With min 0 and
        // max 1000, position 37 gives 370.0, so a value set from the slider moves in steps of a
        // hundredth of the range.
        double result = value * (ctrlMax - ctrlMin) / 100.0 + ctrlMin;
        return result;
    }

    /**
     * Adds a mouse listener to the slider control
     */
    public void addSliderMouseListener(MouseListener listener)
    {
    	ctrlSlider.addMouseListener(listener);
    }

    /**
     * Removes a mouse listener from the slider control
     */
    public void removeSliderMouseListener(MouseListener listener)
    {
    	ctrlSlider.removeMouseListener(listener);
    }
    
    /**
     * Adds an interested client to the list of targets that depend on the slider value.
     * 
     * @param  target  A class that implements the WmiFloatValueTarget interface
     */
    public void addTarget(WmiFloatValueTarget target)
    {
    	// A target is registered at most once, so it is notified once per change.
    	if (!targets.contains(target))
    		targets.add(target);
    }

    /**
     * Removes an interested client from the list of targets that depend on the slider value.
     * 
     * @param  target  A class that implements the WmiFloatValueTarget interface and which is
     *                 currently registered as a dependant of the slider value
     */
    public void removeTarget(WmiFloatValueTarget target)
    {
    	targets.remove(target);
    }

    /**
     * Notifies all the registered targets in targets that the slider value has been modified.
     */
    private void notifyTargets()
    {
    	Enumeration list = targets.elements();
    	while (list.hasMoreElements())
    	{
    		WmiFloatValueTarget next = (WmiFloatValueTarget)list.nextElement();
    		// Targets receive the clamped value and this control's id, which is -1 when no id was
    		// given. They are notified in registration order.
    		next.valueChangeNotify(ctrlId, ctrlValue);
    	}
    }
    
    /**
     * Method specified by the ChangeListener interface - it gets called when the user manually adjusts the
     * slider control.
     */
    public void stateChanged(ChangeEvent e)
    {
    	JSlider source = ( (e.getSource() instanceof JSlider) ? (JSlider)e.getSource() : null );
        
        if (source != null)
        {
            // Skipped while the text field commits an edit, so the exact typed value is kept
            // rather than the slider's rounded one.
            if (!inhibitValueUpdate)
            {
        		setValue(getScaledControlValue(source.getValue()));
            }
            // While the thumb is being dragged, the raw text is written without committing it. On
            // release, setting the field's value lets the formatter apply the configured
            // precision.
            if (!source.getValueIsAdjusting())
            {
                ctrlTextField.setValue(new Double(getValue()));
            }
            else
            {
            	if (ctrlPrecision != 0)
            	{
                    ctrlTextField.setText(String.valueOf(getValue()));
            	}
            	else
            	{
                    // With precision 0, the cast drops the fraction, so 12.9 shows as 12 while
                    // dragging.
                    int intValue = (int)getValue();
                    ctrlTextField.setText(String.valueOf(intValue));
            	}
            }
        }
    }

    /**
     * Method specified by the PropertyChangeListener interface - it gets called when the value of the
     * text field changes. This method updates the control and all its dependants in response to the
     * new value.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        if ("value".equals(e.getPropertyName()))
        {
            Number newValue = (Number)e.getNewValue();
            // The value this control just set on the field is not applied, or notified, again.
            if (newValue != null && newValue.doubleValue() != getValue())
                setValue(newValue.doubleValue());
            
            if (ctrlSlider != null && newValue != null)
            {
                ctrlSlider.setValue(getScaledSliderValue(getValue()));
            }
        }
    }

    protected class WmiTextInputHandler extends AbstractAction
    {
		public void actionPerformed(ActionEvent e) 
		{
			// On invalid input the value is left unchanged, and all the text is selected so it can
			// be retyped.
			if (!ctrlTextField.isEditValid())
	        { // The text field has invalid input - beep the computer speaker and select all the text
	            Toolkit.getDefaultToolkit().beep();
	            ctrlTextField.selectAll();
	        }
	        else
	        {
		        try
		        {    
		        	// Committing fires a "value" change, and propertyChange then moves the slider.
		        	// Without this flag, the slider's stateChanged would replace the typed value
		        	// with its rounded position, for example 253.7 with 250.0. The finally block
		        	// clears the flag even when the commit fails.
		        	inhibitValueUpdate = true;
		        	ctrlTextField.commitEdit();
		        }
		        catch (ParseException exc)
		        {
		        }
		        finally
		        {
		        	inhibitValueUpdate = false;
		        }
	        }
		}
    }
}
