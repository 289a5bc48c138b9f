/*
 * Searches backward for the previous placeholder by answering false to scanForwards, under
 * "select.placeholder.prev".
 */
package com.tallezo.mathdoc.controller.navigation;

public class WmiSelectPreviousPlaceholder extends WmiSelectPlaceholder
{

    public WmiSelectPreviousPlaceholder()
    {
        super("select.placeholder.prev");
    }

    protected boolean scanForwards()
    {
        return false;
    }

}
