package com.tallezo.mathdoc.components;

import com.tallezo.mathdoc.controller.WmiMenu;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.event.MouseEvent;

import javax.swing.JMenu;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class WmiContextManager {

    private WmiMenu activeMenu;
    private WmiMathDocumentView document;

    public abstract WmiContextualMenu getMenuForModel(WmiModel model);

    public abstract void popupRequestNotification(WmiView view, MouseEvent e);

    protected abstract void addCommonMenuElements(JMenu menu);

    protected abstract void removeCommonMenuElements(JMenu menu);

    /** Makes the menu of the model at the document's marker (or of its ancestors) the active one. */
    public void setContextForDocument(WmiMathDocumentView docView) {
        document = docView;
        activeMenu = null;
        WmiPositionMarker marker = docView.getPositionMarker();
        WmiModel model = (marker != null && marker.getView() != null) ? marker.getView().getModel() : null;
        while (model != null && activeMenu == null) {
            activeMenu = getMenuForModel(model);
            model = model.getParent();
        }
    }

    public WmiMenu getActiveContextualMenu() {
        return activeMenu;
    }

    /** Falls back on the menu of the whole document. */
    protected void buildMenu() {
        if (activeMenu == null && document != null) {
            activeMenu = getMenuForModel(document.getModel());
        }
        if (activeMenu != null) {
            addCommonMenuElements(activeMenu);
        }
    }
}
