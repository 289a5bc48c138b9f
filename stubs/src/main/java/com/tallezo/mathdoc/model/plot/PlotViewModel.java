package com.tallezo.mathdoc.model.plot;

import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModelTag;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class PlotViewModel extends WmiCompositeModel {

    private boolean extentsChanged = false;

    public PlotViewModel(WmiMathDocumentModel document, WmiModelTag tag) {
        super(document, tag);
    }

    public void notifyPlotDataExtentsChanged() {
        extentsChanged = true;
    }
}
