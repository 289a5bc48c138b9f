package com.tallezo.mapleta.gradebook.displaytag.decorator;

import com.tallezo.mapleta.gradebook.logic.data.DataWrapper;

import java.util.Locale;

/**
 * Shows a cell as its points, e.g. 7.5 of 10 points as "7.5".
 */
public class NumberDecorator extends ScoreDecorator {

    @Override
    protected String formatScore(DataWrapper dw, Locale locale) {
        return formatNumber(dw.getScore(), locale);
    }
}
