package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiInvalidModelInitializationException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.model.WmiModelPosition;
import com.tallezo.mathdoc.model.WmiTextModel;
import com.tallezo.mathdoc.view.WmiCaret;
import com.tallezo.mathdoc.view.WmiCompositeView;
import com.tallezo.mathdoc.view.WmiMathDocumentView;
import com.tallezo.mathdoc.view.WmiTextView;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewPath;
import com.tallezo.mathdoc.view.WmiViewUtil;

import java.awt.event.ActionEvent;

/**
 * This is a specific implementation of WmiNavigationCommand which
 * provides the default functionality used for any command which
 * behaves like a selection and searches a document for the next
 * matching token.
 */
public abstract class WmiSearchAndSelect extends WmiNavigationCommand {
	
	protected WmiSearchAndSelect(String name) {
		super(name);
	}
	
	/**
	 * Invoke the command to search from the caret and select
	 * the match found.
	 */
	public void doCommand(ActionEvent e) throws WmiNoReadAccessException {
		WmiView refView = this.getView(e);
		
		if (refView != null) {
			// Overrides the base doCommand completely, so there is no repeat, no beep and no saved
			// horizontal position. The result is ignored.
			updatePosition(refView);
		}
	}
	
	/**
	 * Update positions using the specified navigator
	 */
	public boolean updatePosition(WmiViewNavigator navigator) throws WmiNoReadAccessException {
		return updatePosition(navigator.getReferenceView());
	}
	
	/**
	 * Update positions using a specified WmiView.
	 * Searches from the caret (or the start of the view) and selects the match.
	 */
	public boolean updatePosition(WmiView refView) throws WmiNoReadAccessException {
		WmiMathDocumentView docView = refView.getDocumentView();
        WmiView view = null;
		int offset = 0;
        WmiModel model = null;
		boolean success = false;
		
		WmiCaret caret = docView.getCaret();
		
		// The search starts at the caret's view and offset. Without a caret, it starts at offset 0
		// of the reference view.
		if (caret != null) {
			view = caret.getView();
			offset = caret.getOffset();
		} else {
			view = refView;
		}

        try {
            // The read lock covers both the search and the selection. The finally block releases
            // it even when either one fails.
            WmiModelLock.readLock(docView.getModel(), true);
            // searchForSelection fills this for text matches: [0] is the start offset within the
            // model, [1] is the match length.
            int[] offsetAndLength = new int[2];
            model = searchForSelection(view, offset, offsetAndLength);
        
            // Any other result, including null, leaves success false.
            if (model instanceof WmiTextModel) {
                selectTextModel(docView, (WmiTextModel) model, offsetAndLength[0], offsetAndLength[1]);
                success = true;
            }
            else if (model instanceof WmiCompositeModel) {
                selectCompositeModel(docView, (WmiCompositeModel) model);
                success = true;
            }
        } catch (WmiNoReadAccessException e) {
            // A read-access failure is logged and the method returns false.
            WmiErrorLog.log(e);
        } finally {
            WmiModelLock.readUnlock(docView.getModel());
        }
		
		return success;
	}
	
	protected abstract WmiModel searchForSelection(WmiView view, int offset, int[] offsetAndLength) throws WmiNoReadAccessException;
	
	public static void selectTextModel(WmiMathDocumentView docView, WmiTextModel model) throws WmiNoReadAccessException {
		// Selects the whole text. Example: "abc" gives offset 0 and length 3.
		selectTextModel(docView, model, 0, model.getText().length());
	}
	
	/**
	 * Selects the given composite model and places the caret at the end
	 * of its last descendant view.
	 */
	public static void selectCompositeModel(WmiMathDocumentView docView, WmiCompositeModel model) throws WmiNoReadAccessException {
		// The cast assumes that the view found for a composite model is composite. A null view
		// means nothing gets selected.
		WmiCompositeView startView = (WmiCompositeView) WmiViewUtil.modelToView(docView, model, 0);

		if (startView == null) {
			return;
		}
		
		docView.setSelection(docView.getViewFactory().getSelectionBuilder().selectModel(startView.getModel()));
        
		WmiView nextView = startView;
		
		// Follows last children down to the deepest last view. An empty composite stops the
		// descent, and offset -1 places the caret at the end of that model.
		while (nextView instanceof WmiCompositeView) {
			WmiCompositeView nextCompView = (WmiCompositeView) nextView;
			int n = nextCompView.getChildCount();
			
			if (n > 0) {
				nextView = nextCompView.getChild(n - 1);
			}
			else {
				break;
			}
		}
		
		WmiModelPosition position = new WmiModelPosition(nextView.getModel(), -1);
		docView.updatePosition(position, 1);
		
		docView.repaint();

	}
	
	/**
	 * Selects the given range of the text model and places the caret
	 * at the end of the selection.
	 */
	public static void selectTextModel(WmiMathDocumentView docView, WmiTextModel model, int offset, int length) throws WmiNoReadAccessException {
		WmiView startView = WmiViewUtil.modelToView(docView, model, offset);
		WmiView endView = WmiViewUtil.modelToView(docView, model, offset + length);
		
		if (startView == null || endView == null) {
			return;
		}
		
		WmiViewPath startViewPath = new WmiViewPath(startView);
		WmiViewPath endViewPath = new WmiViewPath(endView);
		
		if (startView instanceof WmiTextView) {
			// Turns the model offset into an offset within the text view. Example: a view starting
			// at 10 with a match at 14 pushes 4.
			startViewPath.push(offset - ((WmiTextView) startView).getStartOffset());
		}
		
		if (endView instanceof WmiTextView) {
			// Example: a view starting at 10 with a match at 14 of length 3 pushes 7.
			endViewPath.push((offset + length) - ((WmiTextView) endView).getStartOffset());
		}
		
		docView.setSelection(docView.getViewFactory().createSelection(startViewPath, endViewPath));
		
        try {
            // If the position cannot be built, the error is logged and the selection stays, but
            // the caret does not move.
            WmiModelPosition position = endViewPath.createModelPosition(docView);
            
            docView.updatePosition(position, 1);
        } 
        catch (WmiInvalidModelInitializationException e) {
            WmiErrorLog.log(e);
        }
        
		docView.repaint();
	}
	
	/**
	 * Specify this is of selection type
	 */
	public boolean isSelectionCommand() {
		return true;
	}

}
