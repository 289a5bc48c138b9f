/*
 * Gives a view eight square resize handles, one at each corner and one at each edge midpoint, and
 * maps a point inside the view's bounds to the handle under it. selectedHotspot uses a 10-pixel
 * grab square at each corner and a band of HOTSPOT_DRAWING_SIZE either side of each edge midpoint.
 * drawBounds paints 5-pixel squares at those same places after the decorator's own outline.
 * isEventInResizeRegion separately tests whether a mouse point lies within 5 pixels of its source
 * view's edge.
 */
package com.tallezo.mathdoc.view;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class WmiEightPointResizer extends WmiResizeDecorator {

    public static final int HOTSPOT_GRAB_SIZE = 10;
    public static final int HOTSPOT_DRAWING_SIZE = 5;
    public static final int BORDER_THICKNESS = 0;

    public WmiEightPointResizer(WmiMathDocumentView mathView) {
        super(mathView);
    }

    /**
     * x and y are relative to the bounds' top-left corner, since only width and height are read;
     * points on or past any edge return 0.
     */
    protected int selectedHotspot(int x, int y, Rectangle bounds) {
        // 0 = none; 1..3 top row, 4..5 middle row, 6..8 bottom row (left to right)
        int hotspot = 0;

        int w = bounds.width;
        int h = bounds.height;

        // Don't check if we are outside of it, or on the end in zero height
        if (x > BORDER_THICKNESS && y > BORDER_THICKNESS && x < w && y < h) {
            // check which side we are closest to - top
            if (y < HOTSPOT_GRAB_SIZE) {
                // top, left corner
                if (x < HOTSPOT_GRAB_SIZE) {
                    hotspot = 1;
                }
                else if (x > w - HOTSPOT_GRAB_SIZE) {
                    hotspot = 3;
                }
                else if (x > (w / 2) - (HOTSPOT_DRAWING_SIZE) && x < (w / 2) + (HOTSPOT_DRAWING_SIZE)) {
                    hotspot = 2;
                }
            }
            else if (y > h - HOTSPOT_GRAB_SIZE) {
                // bottom
                if (x < HOTSPOT_GRAB_SIZE) {
                    hotspot = 6;
                }
                else if (x > w - HOTSPOT_GRAB_SIZE) {
                    hotspot = 8;
                }
                else if (x > (w / 2) - (HOTSPOT_DRAWING_SIZE) && x < (w / 2) + (HOTSPOT_DRAWING_SIZE)) {
                    hotspot = 7;
                }
            }
            else if (y > (h / 2) - (HOTSPOT_DRAWING_SIZE) && y < (h / 2) + (HOTSPOT_DRAWING_SIZE)) {
                if (x < HOTSPOT_GRAB_SIZE) {
                    hotspot = 4;
                }
                else if (x > w - HOTSPOT_GRAB_SIZE) {
                    hotspot = 5;
                }
            }
        }
        return hotspot;
    }

    public void drawBounds(Graphics g, int x, int y, int w, int h) {
        super.drawBounds(g, x, y, w, h);
        // Shifting by x-1 puts offset 1 at x; the inverse translate at the end restores g for
        // later painting.
        g.translate(x - 1, y - 1);
        g.fillRect(1, 1, 5, 5);
        g.fillRect(w / 2 - 2, 1, 5, 5);
        g.fillRect(w - 5, 1, 5, 5);

        g.fillRect(1, (h / 2) - 2, 5, 5);
        g.fillRect(w - 5, (h / 2) - 2, 5, 5);

        g.fillRect(1, h - 5, 5, 5);
        g.fillRect((w / 2) - 2, h - 5, 5, 5);
        g.fillRect(w - 5, h - 5, 5, 5);
        g.translate(-x + 1, -y + 1);
    }

    public static boolean isEventInResizeRegion(MouseEvent event) {
        Point pt = event.getPoint();
        WmiPositionedView view = (WmiPositionedView) event.getSource();
        // Strict comparisons leave exactly 5 pixels inside each edge outside the region.
        return (pt.x < 5 || pt.y < 5 || pt.x > view.getWidth() - 5 || pt.y > view.getHeight() - 5);
    }
}
