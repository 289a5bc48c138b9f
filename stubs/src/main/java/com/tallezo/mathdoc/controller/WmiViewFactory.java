package com.tallezo.mathdoc.controller;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiSelection;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewPath;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public interface WmiViewFactory {

    /** The view of the model under the parent view. */
    WmiView createView(WmiModel model, WmiView parent);

    /** The selection between the paths, made the document view's selection too. */
    WmiSelection createSelection(WmiViewPath start, WmiViewPath end);

    WmiSelection.WmiSelectionBuilder getSelectionBuilder();
}
