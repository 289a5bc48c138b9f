package com.tallezo.mathdoc.view.plot;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class PlotMainView extends PlotView {

    public PlotMainView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }
}
