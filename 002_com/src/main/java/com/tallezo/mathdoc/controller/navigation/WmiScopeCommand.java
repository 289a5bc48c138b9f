/*
 * Moves the position marker into a neighbouring math scope chosen by a subclass. doCommand reads
 * the document view's position marker and, only when the marker's view holds a math model, asks
 * getNextModel for a target. A non-null target clears the selection and puts the marker at offset
 * 0 of that model. isEnabled repeats the marker and math-model checks, so it reports true in the
 * cases where doCommand can act.
 */
package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.event.ActionEvent;

/**
 * This abstract class provides basic behaviour for command used
 * to navigate in and out of scopes via keyboard commands.
 */
public abstract class WmiScopeCommand extends WmiCommand {
    private static final String RESOURCE_LOCATION = "com.tallezo.mathdoc.controller.navigation.resources.Navigation";

    protected WmiScopeCommand(String name) {
        super(name);
    }

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        // move the position marker to the model found in the neighbouring scope
        WmiView refView = this.getView(e);
        if (refView != null) {
            WmiMathDocumentView docView = refView.getDocumentView();
            WmiPositionMarker marker = docView.getPositionMarker();
            if (marker != null) {
                WmiView curView = marker.getView();
                if (curView != null && curView.getModel() instanceof WmiMathModel) {
                    // The result is cast to WmiMathModel, so getNextModel must return a math model
                    // or null; any other model type would throw a ClassCastException here.
                    WmiMathModel nextModel = (WmiMathModel) this.getNextModel((WmiMathModel) curView.getModel());
                    // A null target leaves both the selection and the marker unchanged.
                    if(nextModel != null){
                        docView.setSelection(null);
                        marker.updateMarkerPosition(nextModel, 0);
                    }
                }
            }
        }
    }

    protected String getResourcePath() {
        return RESOURCE_LOCATION;
    }

    /**
     * Returns false for a null view, a missing document view, marker or marker view, or a model
     * that is not math.
     */
    public boolean isEnabled(WmiView view) {
        boolean enabled = false;
        WmiMathDocumentView docView = (view != null) ? view.getDocumentView() : null;
        if (docView != null) {
            WmiPositionMarker marker = docView.getPositionMarker();
            if (marker != null) {
                WmiView curView = marker.getView();
                if (curView != null && curView.getModel() instanceof WmiMathModel) {
                    enabled = true;
                }
            }
        }
        return (enabled);
    }

    /**
     * Receives the math model under the marker and returns the model to move to, or null to stay
     * put.
     */
    protected abstract WmiModel getNextModel(WmiModel currentModel) throws WmiNoReadAccessException;
}
