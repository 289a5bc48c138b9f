package com.tallezo.mathdoc.model.plot;

import com.tallezo.mathdoc.model.WmiMathDocumentModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class Plot2DViewModel extends PlotViewModel {

    private final boolean[] extentsCalculated = new boolean[2];

    public Plot2DViewModel(WmiMathDocumentModel document) {
        super(document, PlotModelTag.PLOT_2D_VIEW);
    }

    /** Whether the extents of the dimension were computed rather than left at their default. */
    public boolean isCoordinateExtentsCalculated(int dimension) {
        return extentsCalculated[dimension];
    }

    public void restoreDefaultExtents() {
        extentsCalculated[0] = false;
        extentsCalculated[1] = false;
    }
}
