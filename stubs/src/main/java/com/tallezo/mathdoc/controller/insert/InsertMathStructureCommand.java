/*
 * Gives insert commands a shared frame: doCommand finds the event's document view, calls the
 * subclass's performInsert with a fresh default math context, and logs index or update-access
 * failures; helpers make a placeholder identifier and move the position marker to a model.
 */
package com.tallezo.mathdoc.controller.insert;

import com.tallezo.mathdoc.controller.WmiCommand;
import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiFontAttributeSet;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.model.math.WmiIdentifierModel;
import com.tallezo.mathdoc.model.math.WmiMathContext;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;

import java.awt.event.ActionEvent;

/** Plain stand-in for the math-document framework's core: only what the project's mathdoc files call. */
public abstract class InsertMathStructureCommand extends WmiCommand {

    protected InsertMathStructureCommand(String name) {
        super(name);
    }

    protected InsertMathStructureCommand(String name, boolean callMathHook) {
        super(name);
    }

    protected String getResourcePath() {
        return "com.tallezo.mathdoc.controller.insert.resources.Insert";
    }

    protected abstract boolean performInsert(WmiMathDocumentView docView, WmiMathContext mathContext) throws WmiNoReadAccessException, WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException, WmiNoUpdateAccessException;

    public void doCommand(ActionEvent e) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiMathDocumentView docView = getDocumentView(e);
        if (docView != null) {
            try {
                performInsert(docView, new WmiMathContext(new WmiFontAttributeSet()));
            } catch (WmiModelIndexOutOfBoundsException ex) {
                WmiErrorLog.log(ex);
            } catch (WmiNoUpdateAccessException ex) {
                WmiErrorLog.log(ex);
            }
        }
    }

    /** An empty identifier marked as a placeholder. */
    protected WmiMathModel createTablePlaceholder(WmiMathDocumentModel doc, WmiMathContext context) {
        WmiIdentifierModel placeholder = new WmiIdentifierModel(doc, "");
        WmiAttributeSet attributes = new WmiAttributeSet();
        attributes.addAttribute("placeholder", "true");
        placeholder.addAttributes(attributes);
        return placeholder;
    }

    /** Puts the position marker on the model. */
    protected void selectModel(WmiMathDocumentView docView, WmiModel model) throws WmiNoReadAccessException {
        docView.updateView();
        docView.updatePosition(new WmiModelPosition(model, 0), 1);
    }
}
