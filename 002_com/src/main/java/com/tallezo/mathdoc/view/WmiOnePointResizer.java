package com.tallezo.mathdoc.view;

import java.awt.Rectangle;

/**
 * A <code>WmiOnePointResizer</code> is a <code>WmiResizeDecorator</code>
 * with a single resize hotspot at its lower right corner.
 */
public class WmiOnePointResizer extends WmiResizeDecorator
{
    public static final int BORDER_THICKNESS = 2;
    public static final int HOTSPOT_THICKNESS = 40;


    /**
     * Creates a new <code>WmiOnePointResizer</code>
     * @param documentView the containing <code>WmiMathDocumentView</code>
     */
    public WmiOnePointResizer(WmiMathDocumentView documentView)
    {
        super(documentView);

    }

    /**
     * Returns the hotspot value from the coordinates passed in. The south-east
     * hotspot is the only meaningful value as this supports one point resizing
     *
     * @param mouseX The X coordinate of the mouse pointer (relative to the origin of this decorator)
     * @param mouseY The Y coordinate of the mouse pointer (relative to the origin of this decorator)
     * @param decoratorSize The size of the bounds given to the decorator's <code>AttributeSet</code>. Note
     *          that this is the bounds value NOT the current size of the decorator.
     * @return the hotspot value (8: south-east, 0: none)
     */
    protected int selectedHotspot(int mouseX, int mouseY, Rectangle decoratorSize)
    {
        int width = decoratorSize.width, height = decoratorSize.height;
        int hotspot = 0;

        // The hotspot region is anywhere inside the decorator within
        // HOTSPOT_THICKNESS of its lower right corner
        if (mouseX > 0 && mouseY > 0 &&
            mouseX < width && mouseY < height &&
            mouseY > height - HOTSPOT_THICKNESS && mouseX > width - HOTSPOT_THICKNESS) {
            // 8 is the only hotspot this resizer ever reports; every other position gives 0.
            hotspot = 8;
        }

        return hotspot;
    }

}
