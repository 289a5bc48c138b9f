package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiResizableContainerView extends WmiContainerView {

    public WmiResizableContainerView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }

    public WmiResizableContainerView(WmiModel model, WmiMathDocumentView documentView, WmiCompositeView layoutParent) {
        super(model, documentView);
        setParentView(layoutParent);
    }

    /** Zoom in percent. */
    public int getZoomFactor() {
        return 100;
    }
}
