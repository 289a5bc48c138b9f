/*
 * Implements a collapsible palette panel: a title row with a disclosure triangle and label above a
 * content component, painted with a rounded gradient background by a shared panel UI. Clicking the
 * triangle or the title flips the expanded state; setExpanded then adds or removes the content and
 * either resizes at once or starts a worker thread that animates the height. During an animation
 * the shared animatedResizeDim field replaces the real size in every size getter, paint clips to
 * it, and a snapshot of the removed content is drawn until the animation clears both under the
 * palette's monitor. Docking is delegated to the WmiDockingHost, and drag-and-drop completion
 * re-lays-out the parent and enclosing viewport.
 */
package com.tallezo.mathdoc.components.dockingtools;

import com.tallezo.mathdoc.components.WmiDisclosureTriangle;
import com.tallezo.util.RuntimePlatform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.plaf.PanelUI;

public class WmiPalette extends JPanel implements WmiDockable {

    /**
     * Takes the AWT tree lock and then the palette monitor, the same order createImage uses, and
     * ignores clicks while an animation is running; the new state is read from the triangle's
     * model, which the click has already toggled.
     */
    private class DisclosureTriangleListener implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            synchronized (getTreeLock()) {
                synchronized (WmiPalette.this) {
                    if (WmiPalette.this.animatedResizeDim == null) {
                        ButtonModel m = triangle.getModel();
                        setExpanded(m.isSelected(), true);
                    }
                }
            }
        }
    }

    /**
     * Toggles from isExpanded(), that is, from the triangle's current selection, so the title and
     * the triangle stay in step; like the triangle listener, it does nothing while
     * animatedResizeDim is set.
     */
    private class PaletteMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            synchronized (getTreeLock()) {
                synchronized (WmiPalette.this) {
                    if (animatedResizeDim == null) {
                        setExpanded(!isExpanded(), true);
                    }
                }
            }
        }
    }

    /**
     * Runs off the event thread and steps animatedResizeDim from the start height toward the
     * target height, posting relayouts to the event thread after each step. Only the height is
     * stepped; setExpanded passes a target with the same width as the start.
     */
    private class PaletteGroupResizer implements Runnable {

        /**
         * Smallest per-frame change in pixels, so short distances still finish within the frame
         * count.
         */
        private final static int MIN_STEP_SIZE = 10;
        private final static int ANIMATION_TIME = 100;
        private final static int FRAME_DELAY = 10;

        private long startTime = 0;
        private Dimension currentSize = null;
        private Dimension targetSize = null;

        public PaletteGroupResizer(Dimension start, Dimension target) {
            startTime = System.currentTimeMillis();
            currentSize = start;
            targetSize = target;
        }

        public void run() {
            // Integer division gives 100 / 10 = 10 frames, which bounds the loop and sets the
            // nominal step size.
            float frames = ANIMATION_TIME / FRAME_DELAY; // number of frames for this animation
            float delta = 0f;
            float deltaStepX = 0f;
            float deltaStepY = 0f;
            // Copies the start size so the base for every frame stays fixed while
            // animatedResizeDim changes.
            Dimension cachedCurrentSize = new Dimension(currentSize);

            delta = targetSize.width - cachedCurrentSize.width;
            deltaStepX = delta / frames;

            delta = targetSize.height - cachedCurrentSize.height;
            deltaStepY = delta / frames;

            // Example: collapsing 200 pixels gives -200 / 10 = -20, kept as -20; collapsing 50
            // pixels gives -5, clamped to -10 so it finishes in five steps.
            deltaStepX = clampStep(deltaStepX);
            deltaStepY = clampStep(deltaStepY);

            // A stack-panel parent is told a child is resizing for the whole animation, and the
            // finally block always clears it again.
            Container c = getParent();
            WmiPaletteStackPanel stackPanel = null;
            if (c instanceof WmiPaletteStackPanel) {
                stackPanel = (WmiPaletteStackPanel) c;
                stackPanel.setChildResizing(true);
            }

            try {
                // The frame number comes from elapsed wall time rather than the loop index, so a
                // slow frame lets the next one catch up; the loop stops early once the target is
                // reached, or after ten iterations.
                for (int index = 0; index < frames; index++) {
                    long frameNum = (System.currentTimeMillis() - startTime) / FRAME_DELAY;
                    resize(deltaStepX, deltaStepY, frameNum, cachedCurrentSize);

                    // check to make sure that we have reached the target size
                    if (animatedResizeDim.width == targetSize.width && animatedResizeDim.height == targetSize.height) {
                        // The target was reached through the clamp in resize, so further frames
                        // would change nothing.
                        break;
                    }

                    Thread.sleep(FRAME_DELAY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clearing the field under the palette monitor lets the size getters fall back to
                // the real component size and lets the click listeners start a new animation;
                // dropping the snapshot stops paint from drawing it.
                synchronized (WmiPalette.this) {
                    animatedResizeDim = null;
                    contentGhostImage = null;
                }
                if (stackPanel != null) {
                    stackPanel.setChildResizing(false);
                }
            }

            // Runs after the animation state is cleared, so the queued layout uses the final real
            // size.
            scrollToVisible();
        }

        /**
         * A zero step falls into the negative branch and becomes -10; the resize clamp then holds
         * the height at the target.
         */
        private float clampStep(float step) {
            if (step > 0) {
                return Math.max(MIN_STEP_SIZE, step);
            }

            return Math.min(-MIN_STEP_SIZE, step);
        }

        /**
         * deltaStepX is not used here, so the width keeps whatever value animatedResizeDim already
         * holds.
         */
        private void resize(float deltaStepX, float deltaStepY, long frameNum, Dimension cachedCurrentSize) {
            // Example: start 220, step -20, frame 3 gives 160; the min/max clamp below keeps an
            // overshooting frame from passing the target.
            animatedResizeDim.height = cachedCurrentSize.height + (int) (deltaStepY * frameNum);
            if (deltaStepY > 0) {
                animatedResizeDim.height = Math.min(animatedResizeDim.height, targetSize.height);
            } else {
                animatedResizeDim.height = Math.max(animatedResizeDim.height, targetSize.height);
            }

            // The height change is made on the worker thread, but invalidation and parent layout
            // are posted to the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    invalidateParent();
                }
            });
        }

        /**
         * Posts the final relayout and, if needed, scrolls the enclosing viewport so the palette's
         * bottom edge is visible.
         */
        private void scrollToVisible() {
            // make sure the latest palette is actually made visible
            // in the case that it is at the very bottom of the parent
            // (as palettes are added and expanded from top to bottom
            // it is possible that we might have to scroll..)
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The parent is re-laid-out first so getY and getHeight below reflect the new
                    // size.
                    invalidateParent();

                    // scroll the palette down into view (if it is still off of the bottom of the screen)
                    JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(viewportClass == null ? (viewportClass = classForName("javax.swing.JViewport")) : viewportClass, WmiPalette.this);
                    // Without an enclosing viewport no scrolling is attempted, but the scroll-pane
                    // and palette revalidation below still run.
                    if (viewport != null) {
                        // compare the bottom of the palette to the bottom of the view rect
                        int palBottom = getY() + getHeight();
                        Rectangle viewRect = viewport.getViewRect();
                        int viewRectBottom = viewRect.y + viewRect.height;
                        // Example: palette bottom 520, view rect y 100 and height 400 gives bottom
                        // 500 and diff 20, so the view moves to y 120; a palette that already fits
                        // gives diff <= 0 and no scroll.
                        int diff = palBottom - viewRectBottom;
                        if (diff > 0) {
                            // scroll down a bit
                            viewport.setViewPosition(new Point(0, viewRect.y + diff));
                        }
                    }
                    invalidateScrollPane();
                    invalidate();
                    validate();
                }
            });
        }
    }

    /**
     * Horizontal inset applied by the UI border, also subtracted twice in getContentWidth.
     */
    private static final int LEFT_RIGHT_BORDER = 4;
    /**
     * Upper bound on the height of the image produced by createImage.
     */
    private static final int PALETTE_IMAGE_MAX_HEIGHT = 600;

    /**
     * Stateless look shared by all palettes through one lazily created instance; it sets the font,
     * opacity and border on install and paints the rounded gradient header.
     */
    public static class PaletteGroupPanelUI extends PanelUI {
        private static PaletteGroupPanelUI instance = null;
        /**
         * Corner arc size for fillRoundRect and drawRoundRect: 15 on Mac, 8 elsewhere.
         */
        private static final int ROUNDNESS = RuntimePlatform.isMac() ? 15 : 8;

        private PaletteGroupPanelUI() {
            super();
        }

        /**
         * Shrinks the component's current font to 10 points on Mac or 11 elsewhere, and sets an
         * empty border of 5 pixels top and bottom and LEFT_RIGHT_BORDER on each side.
         */
        public void installUI(JComponent c) {
            super.installUI(c);
            Font font = c.getFont();
            float size = 0;
            if (RuntimePlatform.isMac()) {
                size = 10;
            } else {
                size = 11;
            }
            c.setFont(font.deriveFont(size));
            c.setOpaque(true);
            c.setBorder(BorderFactory.createEmptyBorder(5, LEFT_RIGHT_BORDER, 5, LEFT_RIGHT_BORDER));
        }

        /**
         * The component's foreground colour is passed as the outline colour, with rollover off.
         */
        public void paint(Graphics g, JComponent c) {
            paint(g, c.getSize(), c.getForeground(), false);
        }

        /**
         * Fills a rounded rectangle of the given size with a vertical gradient, draws its outline
         * in preBackgroundColor, and restores the caller's colour, paint and antialiasing hint.
         */
        public void paint(Graphics g, Dimension size, Color preBackgroundColor, final boolean rollover) {
            Graphics2D g2 = (Graphics2D) g;
            Color oldColour = g2.getColor();
            Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            Paint oldPaint = null;

            // make sure we paint nice and pretty
            g2.setColor(preBackgroundColor);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Read after setColor, so this paint is preBackgroundColor; restoring it before
            // drawRoundRect is what makes the outline that colour.
            oldPaint = g2.getPaint();

            // On Mac the fill is drawn twice under two clips: the top 10-pixel band shades from
            // white, or black on rollover, to the base colour, and the rest shades from the base
            // colour to a brighter one between y 10 and 20.
            if (RuntimePlatform.isMac()) {
                Color colour = (rollover ? Color.DARK_GRAY : Color.LIGHT_GRAY);
                GradientPaint paint = new GradientPaint(0, 0, rollover ? Color.BLACK : Color.WHITE, 0, 10, colour);
                Shape oldClip = g2.getClip();
                // Intersecting with a rectangular caller clip keeps the band inside the area being
                // repainted; a non-rectangular clip is replaced for the band and restored
                // afterwards.
                Rectangle rect = new Rectangle(0, 0, size.width - 1, 10);
                if (oldClip instanceof Rectangle) {
                    rect = rect.intersection((Rectangle) oldClip);
                }
                g2.setClip(rect);
                g2.setPaint(paint);
                g2.fillRoundRect(0, 0, size.width - 1, size.height - 1, ROUNDNESS, ROUNDNESS);
                rect = new Rectangle(0, 10, size.width - 1, size.height - 11);
                if (oldClip instanceof Rectangle) {
                    rect = rect.intersection((Rectangle) oldClip);
                }
                g2.setClip(rect);
                g2.setPaint(new GradientPaint(0, 10, colour, 0, 20, colour.brighter()));
                g2.fillRoundRect(0, 0, size.width - 1, size.height - 1, ROUNDNESS, ROUNDNESS);
                g2.setClip(oldClip);
            } else {
                // Elsewhere a single gradient runs from a brighter shade at the top to the base
                // colour at y 20; gray marks rollover.
                Color colour = rollover ? Color.GRAY : Color.LIGHT_GRAY;
                g2.setPaint(new GradientPaint(0, 0, colour.brighter(), 0, 20, colour));
                g2.fillRoundRect(0, 0, size.width - 1, size.height - 1, ROUNDNESS, ROUNDNESS);
            }

            g2.setPaint(oldPaint);
            g2.drawRoundRect(0, 0, size.width - 1, size.height - 1, ROUNDNESS, ROUNDNESS);
            g2.setColor(oldColour);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
        }

        /**
         * Creates the single instance on first call and returns the same one afterwards.
         */
        public static PaletteGroupPanelUI getInstance() {
            if (instance == null) {
                instance = new PaletteGroupPanelUI();
            }

            return instance;
        }
    }

    /**
     * Title label, created in createUpperPanel; the title and colour accessors fall back to
     * defaults while it is null.
     */
    protected JLabel label = null;
    /**
     * Holds the authoritative expanded state, read by isExpanded and updated by setExpanded.
     */
    private WmiDisclosureTriangle triangle = null;
    /**
     * Kept after a collapse removes it from the panel, so an expand can add the same component
     * back.
     */
    private JComponent content;
    /**
     * Last state applied to the content; starts true, so setExpanded(true) does nothing to the
     * content until a collapse has happened.
     */
    private boolean wasExpanded = true;
    /**
     * Non-null only while an animation or createImage is in progress; the size getters then return
     * it, and click listeners ignore input.
     */
    private Dimension animatedResizeDim = null;
    /**
     * Snapshot of the content taken just before an animated collapse removes it, drawn by paint at
     * the content's former position.
     */
    private Image contentGhostImage = null;
    private int contentX = 0;
    private int contentY = 0;
    /**
     * Identifier passed in at construction and returned unchanged by getResourceName.
     */
    public String resourceName = null;

    /**
     * configurePanel runs before setTitle because it creates the label that setTitle writes into.
     */
    public WmiPalette(String resName, String title) {
        this.resourceName = resName;
        configurePanel();
        setTitle(title);
    }

    /**
     * This method configures the panel, specifically with panel configuration
     * that is shared by all palettes, for example, adding the label and the
     * disclosure triangle.
     */
    public void configurePanel() {
        // The UI is installed first so the font it derives is in place when the label copies the
        // palette's font.
        setUI(PaletteGroupPanelUI.getInstance());
        setLayout(new BorderLayout());
        // createUpperPanel must run before the drag listener is installed, because it creates the
        // label the listener is attached to.
        add(createUpperPanel(), BorderLayout.NORTH);

        // install the DnD listeners...
        WmiPaletteDnDManager.installDragListener(label, this);
    }

    /**
     * Builds a transparent two-column row: the triangle at its natural size in column 0, and the
     * label in column 1 taking all extra width.
     */
    private JPanel createUpperPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();

        // set up our grid bag constraints
        c.gridx = 0;
        // Zero weights keep the triangle column from growing; ipadx adds 2 pixels to its width.
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.ipadx = 2;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        // create the triangle...
        triangle = new WmiDisclosureTriangle(true, 2);
        // The triangle reports clicks through this listener, which turns them into animated expand
        // or collapse.
        triangle.addActionListener(new DisclosureTriangleListener());
        panel.add(triangle, c);
        c.gridx++;

        // add the label...
        c.weightx = 1.0;
        // Weight 1.0 with fill BOTH gives the label all the remaining width, which also widens the
        // clickable title area.
        c.fill = GridBagConstraints.BOTH;

        // the JLabel
        label = new JLabel();
        // Reuses the font set by the UI's installUI.
        label.setFont(this.getFont());
        label.setForeground(Color.WHITE);

        // clicking the title toggles the palette's expansion
        label.addMouseListener(new PaletteMouseListener());

        panel.add(label, c);

        return panel;
    }

    /**
     * Returns an empty string, not null, when there is no label.
     */
    public String getTitle() {
        if (label != null) {
            return label.getText();
        }
        return "";
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setTitle(String title) {
        if (label != null) {
            label.setText(title);
        }
    }

    public void setTitleColor(Color c) {
        if (label != null) {
            label.setForeground(c);
        }
    }

    /**
     * Returns null when there is no label.
     */
    public Color getTitleColor() {
        if (label != null) {
            return label.getForeground();
        }
        return null;
    }

    /**
     * Applies the change at once without animation.
     */
    public void setExpanded(boolean expand) {
        setExpanded(expand, false);
    }

    /**
     * Always syncs the triangle, but changes the layout only when content exists and the requested
     * state differs from wasExpanded, so repeated calls with the same value do nothing.
     */
    public void setExpanded(boolean expand, boolean animate) {
        if (triangle != null) {
            triangle.setSelected(expand);
        }

        if (content != null) {
            if (expand != wasExpanded) {
                wasExpanded = expand;

                // The new size is the current size with only the height changed by the content's
                // height; the width is kept.
                Dimension prevSize = this.getSize();
                Dimension contentSize = content.getSize();
                Dimension newSize = new Dimension(prevSize);

                if (expand) {
                    // Add the content back in.
                    setContent(content);
                    // Example: a 30-pixel-high header with 200-pixel content grows to 230.
                    newSize.height += contentSize.height;
                } else {
                    // Prepare for the animation.
                    if (animate) {
                        // Paints the content into an image over a solid fill, so paint can keep
                        // showing it while the panel shrinks after the content is removed.
                        contentGhostImage = new BufferedImage(contentSize.width, contentSize.height, BufferedImage.TYPE_INT_ARGB);
                        Graphics2D imageGraphics = (Graphics2D) contentGhostImage.getGraphics();
                        imageGraphics.setColor(Color.BLUE);
                        imageGraphics.fillRect(0, 0, contentSize.width, contentSize.height);
                        content.paint(imageGraphics);
                        imageGraphics.dispose();

                        // Saved before remove(), while the content still has its layout position.
                        contentX = content.getX();
                        contentY = content.getY();
                    }

                    // Removed in both cases; the content is kept in the field, and only the size
                    // change is animated.
                    remove(content);

                    newSize.height -= contentSize.height;
                }

                // animateResize returns at once and the worker thread changes the reported size;
                // without animation the size is set directly and the parent is validated and
                // repainted.
                if (animate) {
                    animateResize(prevSize, newSize);
                } else {
                    this.setSize(newSize);
                    this.invalidate();

                    // invalidate the parent if necessary.
                    Container parent = this.getParent();
                    // A palette with no parent only sets its own size and invalidates itself.
                    if (parent != null) {
                        parent.validate();
                        parent.repaint();
                    }
                }
            }
        }
    }

    /**
     * Reflects the triangle's selection, so it can differ from wasExpanded when setExpanded ran
     * without content; without a triangle it returns false.
     */
    public boolean isExpanded() {
        if (triangle != null) {
            return triangle.isSelected();
        }
        return false;
    }

    public void setExpandEnabled(boolean b) {
        if (triangle != null) {
            triangle.setEnabled(b);
        }
    }

    public boolean isExpandEnabled() {
        if (triangle != null) {
            return triangle.isEnabled();
        }
        return false;
    }

    /**
     * Stores, makes opaque and adds the component in the center slot, then lays it out at once so
     * it has a size before setExpanded reads it.
     */
    protected void setContent(JComponent comp) {
        content = comp;
        content.setOpaque(true);
        add(content, BorderLayout.CENTER);
        content.invalidate();
        content.doLayout();
    }

    protected JComponent getContent() {
        return content;
    }

    /**
     * Paints in three layers: UI background, then the collapse snapshot if any, then the children.
     */
    public void paint(Graphics g) {
        Shape oldClip = null;
        // While animating, the clip is narrowed to the animated size, intersected with the bounds
        // of any existing clip, so nothing is drawn beyond the size the palette currently reports.
        if (animatedResizeDim != null) {
            oldClip = g.getClip();
            Dimension size = this.getSize();
            Rectangle clip = new Rectangle(0, 0, size.width, size.height);
            if (oldClip != null) {
                Rectangle oldClipRect = oldClip.getBounds();
                SwingUtilities.computeIntersection(oldClipRect.x, oldClipRect.y, oldClipRect.width, oldClipRect.height, clip);
            }

            g.setClip(clip);
        }

        // then do our super's painting (the panel's UI)
        super.paintComponent(g);

        if (contentGhostImage != null) {
            g.drawImage(contentGhostImage, contentX, contentY, null);
        }

        // then paint our children
        super.paintChildren(g);

        // The caller's clip is restored only when it was changed above.
        if (oldClip != null) {
            g.setClip(oldClip);
        }
    }

    protected Window getParentWindow() {
        // Finds the nearest Window ancestor, using the lazily cached Class object; returns null
        // when there is none.
        Window w = (Window) SwingUtilities.getAncestorOfClass(windowClass == null ? (windowClass = classForName("java.awt.Window")) : windowClass, this);
        return w;
    }

    /**
     * Notification that DnD between this component and the palette panel has started.
     */
    public void dragAndDropStarted() {
    }

    /**
     * Notification that DnD between this component and the palette panel has ended.
     *
     * @param success if true, then the drag succeeded, otherwise it did not.
     */
    public void dragAndDropEnded(boolean success) {
        // if the drag succeeded we need to tell the parent to
        // adjust itself so that the window is the correct size.
        if (success) {
            invalidateParent();
            invalidateScrollPane();
        } else {
            WmiPaletteDnDManager.cancelPaletteDrag();
        }
    }

    /**
     * Renders the palette into an ARGB image, for example to serve as a drag image.
     */
    public Image createImage() {
        // get the size of the palette...
        int w = getWidth();
        int h = getHeight();
        // Example: a 900-pixel-high palette is cut to 600; a palette never laid out, at 0 by 0,
        // gets 250 by 14.
        if (h > PALETTE_IMAGE_MAX_HEIGHT) {
            h = PALETTE_IMAGE_MAX_HEIGHT;
        }

        if (w <= 0) {
            w = 250;
        }
        if (h <= 0) {
            h = 14;
        }

        // Need to do this for palettes that are non-visible. The
        // absence of the dimensions will prevent the palette from being
        // painted. Since we are painting to an image we do want to paint.
        Image i = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Graphics from the image are disposed after painting; the Image is handed to the caller.
        Graphics2D g2d = (Graphics2D) i.getGraphics();
        // Uses the same lock order as the click listeners.
        synchronized (getTreeLock()) {
            synchronized (this) {
                // Setting animatedResizeDim for the duration makes getSize, getWidth and getHeight
                // report w by h, so paint clips and the UI fills to the image size; it is cleared
                // straight afterwards.
                animatedResizeDim = new Dimension(w, h);
                paint(g2d);
                animatedResizeDim = null;
            }
        }
        g2d.dispose();

        return i;
    }

    /**
     * Example: a 300-pixel-wide parent gives 300 - 2 * 4 = 292; with no parent the width is 0.
     */
    protected int getContentWidth() {
        int width = 0;
        Container parent = this.getParent();
        if (parent != null) {
            // When setting the width of the palette we will take the width
            // of the parent and subtract the left and right margin widths
            // which are 4 pixels each side (the border set by the UI).
            width = parent.getWidth() - 2 * LEFT_RIGHT_BORDER;
        }

        return width;
    }

    /**
     * Starts at most one animation: while animatedResizeDim is set, further calls are ignored.
     */
    protected void animateResize(Dimension start, Dimension target) {
        synchronized (this) {
            if (animatedResizeDim == null) {
                // Start the animation.
                animatedResizeDim = this.getSize();

                // Invoke thread
                PaletteGroupResizer pgr = new PaletteGroupResizer(start, target);
                // The worker thread is not a daemon and is not kept; it stops when its run method
                // ends.
                Thread worker = new Thread(pgr);
                worker.setName("palette animate resize thread");
                worker.start();
            }
        }
    }

    /**
     * Returning the preferred size for both maximum and minimum pins the palette to its preferred
     * size in layouts that honour those bounds.
     */
    public synchronized Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public synchronized Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * During animation the shared animatedResizeDim is returned with its width overwritten by
     * getContentWidth; otherwise the superclass result gets the same width, so the width always
     * follows the parent.
     */
    public synchronized Dimension getPreferredSize() {
        Dimension d = null;
        if (animatedResizeDim != null) {
            d = animatedResizeDim;
        } else {
            d = super.getPreferredSize();
        }
        d.width = getContentWidth();
        return d;
    }

    /**
     * During animation this returns the animatedResizeDim object itself, so its height keeps
     * changing as the worker steps.
     */
    public synchronized Dimension getSize() {
        Dimension d = null;
        if (animatedResizeDim != null) {
            d = animatedResizeDim;
        } else {
            d = super.getSize();
        }

        return d;
    }

    /**
     * Like getSize, these report the animated dimensions while an animation or createImage is
     * running.
     */
    public synchronized int getWidth() {
        return (animatedResizeDim != null ? animatedResizeDim.width : super.getWidth());
    }

    public synchronized int getHeight() {
        return (animatedResizeDim != null ? animatedResizeDim.height : super.getHeight());
    }

    /**
     * This method invalidates the parent, this has to happen often enough for us to
     * encapsulate it in a method.
     */
    protected void invalidateParent() {
        // Invalidate, direct doLayout and repaint together apply the palette's new size to its
        // siblings straight away.
        Container parent = this.getParent();
        if (parent != null) {
            parent.invalidate();
            parent.doLayout();
            parent.repaint();
        }
    }

    protected void invalidateScrollPane() {
        // need to do this since we might be animating and the scroll pane has to
        // be adjusted such that it reflects the space that the palette now occupies
        // when contracted/expanded
        JViewport scrollPane = (JViewport) SwingUtilities.getAncestorOfClass(viewportClass == null ? (viewportClass = classForName("javax.swing.JViewport")) : viewportClass, this);
        // Without a viewport ancestor nothing happens.
        if (scrollPane != null) {
            scrollPane.invalidate();
            scrollPane.doLayout();
            scrollPane.repaint();
        }
    }

    /**
     * A palette reports that it cannot stack and contains no other dockables.
     */
    public boolean canStack() {
        return false;
    }

    public boolean contains(WmiDockable windowablePart) {
        return false;
    }

    /**
     * Delegates with a fixed index of 3.
     */
    public void dock(WmiDockingHost wp) throws WmiDockException {
        dock(wp, 3);
    }

    /**
     * The host performs the docking and may throw WmiDockException.
     */
    public void dock(WmiDockingHost wp, int index) throws WmiDockException {
        wp.dock(this, index);
    }

    public Component getDockableComponent() {
        return this;
    }

    /**
     * Undocking needs no palette-side work.
     */
    public void undock(WmiDockingHost wp) {
    }

    /**
     * Resolved on first use by getParentWindow, and cached.
     */
    static Class windowClass;

    /**
     * Resolved on first use by scrollToVisible or invalidateScrollPane, and cached.
     */
    static Class viewportClass;

    /**
     * Looks up a class by name, reporting a missing class as a NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // The missing class is rethrown as an unchecked error with the original exception
            // attached as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
