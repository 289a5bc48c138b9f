package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.math.WmiAbstractMathTokenModel;

/**
 * This class implements a command which moves the position marker
 * into the scope of the next model in traversal order.
 */
public class WmiScopeInCommand extends WmiScopeCommand {

    public WmiScopeInCommand() {
        super("scope.in");
    }

	/**
	 *  Finds the next sibling of the current model in traversal order; if it is a math token
	 *  it is returned, otherwise the first math token reached by following first children
	 *  of that composite model is returned.
	 */
	protected WmiModel getNextModel(WmiModel currentModel) throws WmiNoReadAccessException {
        WmiModel nextModel = null;
        WmiCompositeModel parent = currentModel.getParent();
        // An index of -1, meaning the model was not found, yields null.
        int index = parent.indexOfInTraversalOrder(currentModel);
        // only when a following sibling exists
		if (index >= 0 && index < parent.getChildCount() - 1) {
			if (parent.getChildInTraversalOrder(index + 1) instanceof WmiAbstractMathTokenModel) {
				nextModel = parent.getChildInTraversalOrder(index + 1);
			}
			else if (parent.getChildInTraversalOrder(index + 1) instanceof WmiCompositeModel) {
				WmiCompositeModel child = (WmiCompositeModel) parent.getChildInTraversalOrder(index + 1);
				// Follows first children until it reaches a math token. Stops with null when a
				// first child is null.
				while (nextModel == null && child.getChild(0) != null) {
					WmiModel nextchild = child.getChild(0);
					if (nextchild instanceof WmiAbstractMathTokenModel) {
						nextModel = nextchild;
					}
					else if (nextchild instanceof WmiCompositeModel) {
						child = (WmiCompositeModel) nextchild;
					}
					else {
						break;
					}

				}
			}
		}
		return nextModel;
    }
}
