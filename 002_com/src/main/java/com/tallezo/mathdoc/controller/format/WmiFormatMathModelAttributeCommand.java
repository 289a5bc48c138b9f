package com.tallezo.mathdoc.controller.format;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.model.WmiAttributeSet;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelUtil;
import com.tallezo.mathdoc.model.math.WmiMathModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiPositionMarker;
import com.tallezo.mathdoc.view.WmiView;

import java.awt.event.ActionEvent;

/**
 * The <code>WmiFormatMathModelAttributeCommand</code> class provides a generic
 * implementation for a command that needs to change a particular math model's
 * attributes.  The command must be told, via constructor arguments, what kind
 * of math model (corresponding to a particular math expression) it is changing
 * the attributes for.  Commands using these attributes may derive from this class
 * and implement the <code>modifyAttribute</code> method as necessary to perform
 * their changes.
 */
public abstract class WmiFormatMathModelAttributeCommand extends WmiFormatMathCommand {
    /**
     * Compared by exact class for the starting model. A subclass found at the marker falls through
     * to the ancestor search instead.
     */
    private Class targetModelClass;
    
    /** Creates a new instance of <code>WmiFormatMathModelAttributeCommand</code> */
    protected WmiFormatMathModelAttributeCommand(String updateId, Class targetModelClass) {
        super(updateId);
        
        this.targetModelClass = targetModelClass;
    }
    
    /**
     * Perform the change to the attribute set.
     *
     * @param attributes the model attributes
     * @return the attribute set with the necessary changes made to it
     */
    public abstract WmiAttributeSet modifyAttribute(WmiAttributeSet attributes);
    
    /**
     * Performs the command when the user activates the appropriate UI element.
     * The implementation finds the current selected model of the corresponding model
     * class, and changes it's attributes according to the <code>modifyAttribute</code>
     * method.
     * 
     * @param evt an <code>ActionEvent</code> identifying the UI element that initiated this command
     */
    public void doCommand(ActionEvent evt) throws WmiNoReadAccessException, WmiNoWriteAccessException {
        WmiMathDocumentView docView = getDocumentView(evt);
        
        if (docView != null && isEnabled(docView)) {
            WmiPositionMarker marker = docView.getPositionMarker();
            WmiMathModel model = null;
            
            if ((model = findTargetModel(marker)) != null) {
                // modifyAttribute gets the model's own attribute set, and whatever it returns is
                // stored even when nothing was changed.
                model.setAttributes(modifyAttribute(model.getAttributes()));
                // Semantics are cleared on the model and on every math ancestor, up to and
                // including the nearest WmiMathWrapperModel. Non-math ancestors are passed through
                // without change.
                model.setSemantics(null);
                WmiModel ancestor = model;
                while (!(ancestor instanceof WmiMathWrapperModel)) {
                    ancestor = ancestor.getParent();
                    if (ancestor instanceof WmiMathModel) {
                        ((WmiMathModel)ancestor).setSemantics(null);
                    }
                }
                try {
                    // An update failure is only logged. The attribute and semantics changes above
                    // stay applied.
                    model.getDocument().update(getResource(5));
                } catch (WmiNoUpdateAccessException e) {
                    WmiErrorLog.log(e);
                }
            }
        }
    }
    
    /**
     * Returns the relevant math model from the position marker.  This
     * implementation searches up the model tree starting with the view
     * currently associated with the position marker.
     * 
     * @param marker the position marker to use as a starting point to search for the target model
     * @return the <code>WmiMathModel</code> instance identified by this position marker
     */
    protected WmiMathModel findTargetModel(WmiPositionMarker marker) throws WmiNoReadAccessException {
        // Null when there is no marker or the marker has no view.
        WmiMathModel model = null;
        
        if (marker != null) {
            WmiView view = marker.getView();
            if (view != null) {
                model = getTargetModel(view.getModel());
            }
        }
        
        return model;
    }
    
    /**
     * Retrieves the relevant model of subclass type WmiMathModel given the model as a starting point.
     * @param begin the model to use as a starting point in searching up the hierarchy
     * @return the relevant model or null if not found
     */
    protected WmiMathModel getTargetModel(WmiModel begin) throws WmiNoReadAccessException {
        WmiMathModel currModel = null;
        WmiModel model = begin;
        
        if (model.getClass().equals(targetModelClass)) {
            currModel = (WmiMathModel)model;
        } else {
            currModel = (WmiMathModel)WmiModelUtil.findAncestorOfClass(model, targetModelClass);
        }
        
        return currModel;
    }
    
    /**
     * Determines if this command should be enabled.
     * 
     * @param view the current view to use when looking for the model to change
     * @return true if a target model is found and the position is not read-only
     */
    public boolean isEnabled(WmiView view) {
        boolean enabled = false;
        WmiMathDocumentView docView = view != null ? view.getDocumentView() : null;
        
        if (docView != null) {
            WmiPositionMarker marker = docView.getPositionMarker();
            
            // If the read lock cannot be taken, the command stays disabled. The unlock in finally
            // runs only after a successful lock.
            if (WmiModelLock.readLock(view.getModel(), false)) {
                try {
                    // The command needs both a matching model and a position that is not
                    // read-only.
                    enabled = (findTargetModel(marker) != null && !marker.isReadOnly());
                } catch (WmiNoReadAccessException e) {
                    WmiErrorLog.log(e);
                } finally {
                    WmiModelLock.readUnlock(view.getModel());
                }
            }
        }
        
        return enabled;
    }
}
