package com.tallezo.mathdoc.model.plot;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class PlotMainModel extends WmiCompositeModel {

    /** Recomputes the parts of a plot that follow its data. */
    public static class PlotSmartHandler {
        public void recalculateSmartplotComponents(boolean force) {
        }
    }

    private final PlotSmartHandler smartHandler = new PlotSmartHandler();

    public PlotMainModel(WmiMathDocumentModel document) {
        super(document, PlotModelTag.PLOT_MAIN);
    }

    public PlotSmartHandler getSmartHandler() {
        return smartHandler;
    }

    /** The first canvas child, or null. */
    public PlotCanvasModel getCanvasModel() throws WmiNoReadAccessException {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i) instanceof PlotCanvasModel) {
                return (PlotCanvasModel) getChild(i);
            }
        }
        return null;
    }
}
