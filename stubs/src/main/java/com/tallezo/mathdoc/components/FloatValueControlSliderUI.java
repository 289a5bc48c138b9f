package com.tallezo.mathdoc.components;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class FloatValueControlSliderUI extends BasicSliderUI {

    public FloatValueControlSliderUI(JSlider slider) {
        super(slider);
    }
}
