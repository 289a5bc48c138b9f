package com.tallezo.mapleta.gradebook.displaytag.decorator;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Turns a gradebook cell into the text shown or exported. A cell without a record (completion
 * status 0) or without a value gives the empty-grade label; a number is formatted as a score;
 * text stays as it is. Subclasses choose how a cell's score reads.
 */
public abstract class ScoreDecorator {

    /** Message key of the text of an empty cell. */
    public static final String EMPTY_LABEL = "label.decorator.number.empty";

    /**
     * @param value
     *            a DataWrapper, a Number or a String
     * @param locale
     *            the locale of the number format
     * @return the text of the value
     */
    public String format(Object value, Locale locale) {
        if (value == null) {
            return MessageUtils.getMessage(EMPTY_LABEL);
        }
        if (value instanceof DataWrapper) {
            DataWrapper dw = (DataWrapper) value;
            if (dw.getCompletionStatus() == 0) {
                return MessageUtils.getMessage(EMPTY_LABEL);
            }
            return formatScore(dw, locale);
        }
        if (value instanceof Number) {
            return formatNumber(((Number) value).doubleValue(), locale);
        }
        return value.toString();
    }

    /**
     * @return the text of a cell that has a record
     */
    protected abstract String formatScore(DataWrapper dw, Locale locale);

    /**
     * @return the number with at most two decimals, e.g. 7.456 as "7.46" and 7.0 as "7"
     */
    protected String formatNumber(double number, Locale locale) {
        NumberFormat fmt = NumberFormat.getNumberInstance(locale == null ? Locale.getDefault() : locale);
        fmt.setMaximumFractionDigits(2);
        fmt.setGroupingUsed(false);
        return fmt.format(number);
    }
}
