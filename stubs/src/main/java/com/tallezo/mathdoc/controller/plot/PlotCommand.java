package com.tallezo.mathdoc.controller.plot;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.plot.PlotView;

import java.awt.event.ActionEvent;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class PlotCommand extends WmiCommand {

    protected PlotCommand(String name, boolean doWriteLock, boolean doReadLock) {
        super(name);
    }

    protected String getResourcePath() {
        return "com.tallezo.mathdoc.controller.plot.resources.Plot";
    }

    protected PlotView getPlotView(ActionEvent e) {
        return getPlotView(getView(e));
    }

    /** The plot view the view is in (or is), or null. */
    protected PlotView getPlotView(WmiView view) {
        WmiView v = view;
        while (v != null && !(v instanceof PlotView)) {
            v = v.getParentView();
        }
        return (PlotView) v;
    }
}
