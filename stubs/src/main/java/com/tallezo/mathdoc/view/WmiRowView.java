package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.model.WmiModel;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiRowView extends WmiAbstractCompositeView {

    private final String name;

    public WmiRowView(WmiModel model, WmiMathDocumentView documentView, String name) {
        super(model, documentView);
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
