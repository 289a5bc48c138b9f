package com.tallezo.mathdoc.controller.navigation;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiCompositeModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.math.WmiAbstractMathTokenModel;
import com.tallezo.mathdoc.model.math.WmiMathWrapperModel;

/**
 * This class implements a command which moves the position marker
 * out of the current scope to the math token preceding an enclosing model.
 */
public class WmiScopeOutCommand extends WmiScopeCommand {
    public WmiScopeOutCommand() {
        super("scope.out");
    }

	protected WmiModel getNextModel(WmiModel currentModel) throws WmiNoReadAccessException {
        WmiModel nextModel = null;
        // Climbs the ancestors until one has a math token just before it in traversal order.
        // Returns null once the math wrapper is reached.
        while (nextModel == null && !(currentModel instanceof WmiMathWrapperModel)) {
            WmiCompositeModel parent = currentModel.getParent();
            int index = parent.indexOfInTraversalOrder(currentModel);
            // An index of 0 or -1 means there is no preceding sibling, so the search climbs one
            // level.
            if (index <= 0 || !(parent.getChildInTraversalOrder(index - 1) instanceof WmiAbstractMathTokenModel)) {
                currentModel = parent;
            }
            else {
                nextModel = parent.getChildInTraversalOrder(index - 1);
            }
        }
        return nextModel;
    }
}
