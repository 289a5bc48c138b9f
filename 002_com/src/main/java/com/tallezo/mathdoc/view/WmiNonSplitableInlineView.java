package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

/**
 * This class represents a inline view that should not be split across paragraphs
 *
 */

public class WmiNonSplitableInlineView extends WmiInlineView{

    /**
     *
     * @param model WmiInlineModel used to create the view
     * @param documentView The WmiMathDocumentView that owns this view.
     */

    public WmiNonSplitableInlineView(WmiModel model, WmiMathDocumentView documentView){
        super(model,documentView);
    }

    /**
     * overrides doExplicitLinebreak in WmiInlineView such that the view is never split
     *
     * @param parent WmiParagraphView containing this view
     * @return int code specifying the action performed (0: no action)
     */
    public int doExplicitLinebreak(WmiParagraphView parent) throws
                                                               WmiNoReadAccessException{
        // Explicit breaks never split this view; 0 reports that nothing was done.
        return 0;
    }

    /**
     *
     * Convenience method used internal to WmiParagraphView.  Splits the parent
     * paragraph around this view instead of splitting the view itself.
     *
     * @param parent WmiParagraphView containing this instance
     * @param parentIndex the index of this view in its parent
     * @param parentWidth the width of the parent view, less insets
     * @param layoutWidth the width this instance has been laid out to
     * @return int code specifying the action performed (0: no action, 2: split)
     */
    public int doImplicitLinebreak(WmiParagraphView parent, int parentIndex,
                                      int parentWidth, int layoutWidth) throws
                                                                        WmiNoReadAccessException{
        int action = 0;
        int thisIndex;
        // The split is done on this view's own parent. If this view is not found there (index -1),
        // nothing is split and 0 is returned.
        WmiCompositeView grandParent = this.getParentView();
        thisIndex = grandParent.indexOf(this);
        if((thisIndex >= 0)){
            action = 2;
            // at index 0 split after this view, otherwise split before it
            if(parentIndex == 0){
                parent.split(grandParent,thisIndex+1,0);
            }
            else{
                parent.split(grandParent,thisIndex,0);
            }
        }
        return action;
    }

    /**
     *
     * Convenience method used to force a linebreak in this view.
     *
     * @param parent WmiParagraphView containing this instance
     * @param at the position in this view where the split will take place
     * @param span the size of the region within which the split will take place
     *
     * @return int code specifying the action performed (0: no action)
     */
    public int doForcedLinebreak(WmiParagraphView parent, int at, int span) throws
                                                                               WmiNoReadAccessException{
        // Forced breaks never split this view either; 0 reports that nothing was done.
        return 0;
    }

}
