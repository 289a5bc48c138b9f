package com.tallezo.mathdoc.model.plot;

import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class PlotCanvasModel extends WmiCompositeModel {

    public PlotCanvasModel(WmiMathDocumentModel document) {
        super(document, PlotModelTag.PLOT_CANVAS);
    }
}
