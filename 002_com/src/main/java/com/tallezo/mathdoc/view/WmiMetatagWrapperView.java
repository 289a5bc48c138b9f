package com.tallezo.mathdoc.view;

import com.tallezo.mathdoc.controller.metadata.WmiMetadataManager;
import com.tallezo.mathdoc.model.WmiMetatagWrapperModel;
import com.tallezo.mathdoc.model.WmiModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A <code>WmiMetatagWrapperView</code> is a <code>WmiAbstractInlineWrapperView</code>
 * that draws a translucent box as its decorator.
 */
public class WmiMetatagWrapperView extends WmiAbstractInlineWrapperView
{
    /**
     * The fill uses currentAlpha and the border uses twice that, 128 at the maximum. Color accepts
     * alpha only from 0 to 255, so currentAlpha must stay at or below 127.
     */
    private static final int ALPHA_MAX = 64;
    /**
     * The alpha value of the shaded region (0-64)
     */
    private int currentAlpha = ALPHA_MAX;

    private WmiMetadataManager mgMgr;

    /**
     * Creates a new view
     *
     * @param model The model that this view is the view of
     * @param view the top level document view
     */
    public WmiMetatagWrapperView(WmiModel model, WmiMathDocumentView view)
    {
        super(model, view);
        // The metadata manager is fetched once here, so view, its model and its document must be
        // non-null at construction.
        mgMgr = view.getModel().getDocument().getMetadataManager();
    }

    /**
     * Draws a translucent box which indicates the location of the metatag
     */
    protected void drawDecorator(Graphics g, WmiRenderPath path)
    {
        boolean drawDefault = true;

        Graphics2D g2 = null;
        if (g instanceof Graphics2D) {
            g2 = ((Graphics2D) g);
        }

        // A plain Graphics cannot take a translucent color reliably here, so it falls back to the
        // superclass decorator.
        if (g2 != null) {
            g2.setColor(new Color(15, 15, 150, currentAlpha * 2));
            g2.drawRect(x + path.getHorizontalOffset(),
                        y + path.getVerticalOffset(), width, height);
            g2.setColor(new Color(123, 129, 196, currentAlpha));
            // The fill starts one pixel inside the outline so the darker border stays visible.
            g2.fillRect(x + path.getHorizontalOffset() + 1,
                        y + path.getVerticalOffset() + 1,
                        width - 1, height - 1);
            drawDefault = false;
        }

        if (drawDefault) {
            super.drawDecorator(g, path);
        }
    }

    /**
     * We always paint metatag wrapper decorators blue
     */
    protected Color getDecoratorColor()
    {
        return Color.BLUE;
    }


    /**
     * Checks if the decorator should be visible or not.  It is visible when
     * the 'isDecoratorVisible' property of the model is set, or when the
     * metadata manager forces decorators to be shown.
     */
    public boolean isDecoratorVisible()
    {
        boolean visibility = ((WmiMetatagWrapperModel)this.getModel()).isDecoratorVisible();
        // 2: decorators are forced visible
        if(mgMgr.getDecoratorVisibility() == 2){
            visibility = true;
        }
        return visibility;
    }



    /**
     * Create a new view of "the same" type as this, which has the specified
     * model.
     *
     * @param model It is expected that the model is the same type of
     * <code>WmiModel</code> this view currently has, though this is not enforced.
     *
     * @return A new <code>WmiMetatagWrapperView</code>
     */
    public WmiAbstractInlineWrapperView createViewOfSameClass(WmiModel model, WmiMathDocumentView documentView)
    {
        return new WmiMetatagWrapperView(model, documentView);
    }
}
