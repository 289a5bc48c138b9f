package com.tallezo.mathdoc.view.plot;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiAbstractCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiView;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class PlotView extends WmiAbstractCompositeView {

    public PlotView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }

    /** The enclosing main plot view (this one if it is the main view), or null. */
    public PlotView findPlotView() {
        WmiView v = this;
        while (v != null && !(v instanceof PlotMainView)) {
            v = v.getParentView();
        }
        return (PlotView) v;
    }
}
