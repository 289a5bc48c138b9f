package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiMetatagWrapperModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelTag;
import com.tallezo.mathdoc.model.WmiParagraphModel;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiInlineView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiMetatagWrapperView;
import com.tallezo.mathdoc.view.WmiParagraphView;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiTextView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewPath;

import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public class WmiIndexedViewFactory implements WmiViewFactory {

    private final Map controllers = new HashMap();

    public void addControllerMapping(WmiModelTag tag, WmiReflectingControllerBuilder builder) {
        controllers.put(tag, builder);
    }

    /** Paragraphs get paragraph views, other composites inline views, the rest text views. */
    public WmiView createView(WmiModel model, WmiView parent) {
        WmiMathDocumentView docView = (parent != null) ? parent.getDocumentView() : null;
        WmiView view;
        if (model instanceof WmiParagraphModel) {
            view = new WmiParagraphView(model, docView);
        } else if (model instanceof WmiMetatagWrapperModel) {
            view = new WmiMetatagWrapperView(model, docView);
        } else if (model instanceof WmiCompositeModel) {
            view = new WmiInlineView(model, docView);
        } else {
            view = new WmiTextView(model, docView);
        }
        if (view instanceof WmiCompositeView) {
            try {
                ((WmiCompositeView) view).updateView();
            } catch (WmiNoReadAccessException e) {
                WmiErrorLog.log(e);
            }
        }
        return view;
    }

    public WmiSelection createSelection(WmiViewPath start, WmiViewPath end) {
        WmiSelection selection = new WmiSelection(start, end);
        WmiMathDocumentView docView = (start != null && start.getView() != null) ? start.getView().getDocumentView() : null;
        if (docView != null) {
            docView.setSelection(selection);
        }
        return selection;
    }

    public WmiSelection.WmiSelectionBuilder getSelectionBuilder() {
        return new WmiSelection.WmiSelectionBuilder();
    }
}
