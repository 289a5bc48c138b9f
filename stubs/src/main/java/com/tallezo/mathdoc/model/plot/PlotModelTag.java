package com.tallezo.mathdoc.model.plot;

import com.tallezo.mathdoc.model.WmiModelTag;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class PlotModelTag extends WmiModelTag {

    public static final WmiModelTag PLOT_MAIN = new PlotModelTag("plotmain");
    public static final WmiModelTag PLOT_2D_VIEW = new PlotModelTag("plot2dview");
    public static final WmiModelTag PLOT_2D_SHAREDX_VIEW = new PlotModelTag("plot2dsharedxview");
    public static final WmiModelTag PLOT_CANVAS = new PlotModelTag("plotcanvas");

    private PlotModelTag(String name) {
        super(name);
    }
}
