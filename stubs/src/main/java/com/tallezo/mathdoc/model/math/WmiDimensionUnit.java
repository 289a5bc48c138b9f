package com.tallezo.mathdoc.model.math;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiDimensionUnit {

    private final float value;
    private final String unit;

    private WmiDimensionUnit(float value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    /** Reads a length such as "1.5em"; gives the fallback when the text is none. */
    public static WmiDimensionUnit createDimension(String text, WmiDimensionUnit fallback) {
        String s = (text != null) ? text.trim() : "";
        int split = s.length();
        while (split > 0 && Character.isLetter(s.charAt(split - 1))) {
            split--;
        }
        try {
            return new WmiDimensionUnit(Float.parseFloat(s.substring(0, split)), s.substring(split));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public float getUnitsValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String toString() {
        return value + unit;
    }
}
