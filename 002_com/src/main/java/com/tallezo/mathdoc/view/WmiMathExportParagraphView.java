package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.exception.WmiErrorLog;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.model.WmiModel;

/**
 *
 * WmiMathExportParagraphView is a special type of paragraph view used while exporting a
 * WmiParagraphView to MathML
 *
 */


public class WmiMathExportParagraphView extends WmiParagraphView
{
    /**
     * MathML assumes that 72 points per inch when specifying indent sizes etc.
     */
    public static final int DOTS_PER_INCH = 72;
    /**
     * 3pt is 1/24 of an inch
     */
    public static final int LEFT_INDENT_SIZE = 3;
    /**
     * Similar to the above, we default to a fixed padding between sequential paragraphs of 3pt
     */
    private static final int PADDING_ABOVE = LEFT_INDENT_SIZE;
    private static final int PADDING_BELOW = LEFT_INDENT_SIZE;
    /**
     * To be consistent with the spacing above and below, we also apply some padding to the left and right.
     */
    private static final int PADDING_RIGHT = (int)(0.08*DOTS_PER_INCH);
    private static final int PADDING_LEFT = (int)(0.08*DOTS_PER_INCH);
    
    private int m_lineBreakWidth;
    /**
     * WmiMathExportParagraphView constructor
     *
     * @param parentModel the model this view displays
     * @param documentView the document view; if not null it becomes the parent view
     * @param breakWidth the width used for line-breaking
     */
    public WmiMathExportParagraphView(WmiModel parentModel, WmiMathDocumentView documentView, int breakWidth)
    {
        super(parentModel, documentView);
        m_lineBreakWidth = breakWidth;

        // When documentView is non-null it is attached as parent before updateView, so the update
        // sees the parent. layoutView runs even when documentView is null. A read-access failure
        // is logged and the view is still constructed.
        try {
            if (documentView != null) {
                this.setParentView(documentView);
                updateView();
                forceRepaint();
            }
            layoutView();
        } catch (WmiNoReadAccessException e) {
            WmiErrorLog.log(e);
        }
    }

    /**
     * Unlike the other constructor, this one does not lay out the view. documentView must be
     * non-null because its break width is read.
     */
    public WmiMathExportParagraphView(WmiModel parentModel, WmiMathDocumentView documentView){
        super(parentModel, documentView);
        m_lineBreakWidth = documentView.getBreakWidth();
    }

    public int getLinebreakWidth(){
        return m_lineBreakWidth;
    }

    /**
     * Returns the margin needed on the left to accommodate the left margins when printing to MathML
     */
    public int getLeftIndent()
    {
        return LEFT_INDENT_SIZE;
    }

    /**
     * Computes and returns the width of the view.  Rather than returning the pending break width,
     * as WmiParagraphView does, this returns the actual width of this paragraph.
     *
     * @return the view's width
     */
    public int getWidth()
    {
        // The width is the widest positioned child. Children that are not WmiPositionedView are
        // ignored, and a paragraph with no such children reports 0.
        int elementCount = this.getChildCount();
        WmiView child;
        WmiPositionedView posChild;
        int width = 0;
        for (int i = 0; i < elementCount; i++) {
            child = this.getChild(i);
            if (child instanceof WmiPositionedView) {
                posChild = (WmiPositionedView) child;
                width = Math.max(width, posChild.getWidth());
            }
        }
	    return width;
	}
    /**
     * Returns the margin needed above all rows when printing to MathML
     */
    public int getSpaceAbove(){
        return PADDING_ABOVE;
    }
    /**
     * Returns the margin needed below all rows when printing to MathML
     */
     public int getSpaceBelow(){
         return PADDING_BELOW;
     }

    /**
     * Returns the margin needed at the left of all rows when printing to MathML
     */
    public int getLeftMargin(){
        return PADDING_LEFT;
    }

    /**
     * Returns the margin needed at the right of all rows when printing to MathML
     */
    public int getRightMargin(){
        return PADDING_RIGHT;
    }

}
