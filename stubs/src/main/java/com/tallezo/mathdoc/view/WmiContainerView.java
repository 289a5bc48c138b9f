package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiContainerView extends WmiAbstractCompositeView {

    public WmiContainerView(WmiModel model, WmiMathDocumentView documentView) {
        super(model, documentView);
    }
}
