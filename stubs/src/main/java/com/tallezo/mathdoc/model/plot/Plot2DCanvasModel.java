package com.tallezo.mathdoc.model.plot;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class Plot2DCanvasModel extends PlotCanvasModel {

    private boolean updatePending = false;

    public Plot2DCanvasModel(WmiMathDocumentModel document) {
        super(document);
    }

    public void markForUpdate() {
        updatePending = true;
    }
}
