/*
 * Hosts a vertical, scrollable stack of palettes that can be docked, undocked and reordered by
 * drag and drop. The content panel is kept as filler, palette, filler, ..., filler, so fillers sit
 * at even indices and palettes at odd ones. The docking methods and the drop listener change that
 * list. A background animation thread grows the highlighted filler while a palette is dragged over
 * it and shrinks the other fillers, then posts layout work to the event thread. Code that touches
 * the component list or filler sizes takes the AWT tree lock first and then this panel's monitor,
 * which the animation thread also waits on.
 */
package com.tallezo.mathdoc.components.dockingtools;

import com.tallezo.mathdoc.controller.view.palettes.WmiPaletteButtonDnDManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseListener;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;

/**
 * Docking host whose single dock location is DOCK_INLINE; configurePanel runs from the constructor
 * and starts the animation thread, and release stops it.
 */
public class WmiPaletteStackPanel extends JPanel implements WmiDockingHost {

    /**
     * Sentinel location code for this host: the only value accepted by isValidDockLocation and
     * isDockOpen, and the one getWhereDocked reports for a docked palette.
     */
    public static final int DOCK_INLINE = 999; 
    public static final int DOCK_INTER_VERTICAL_SPACE = 4;
    public static final int DROP_TARGET_STRUT_SIZE = 24;
    
    /**
     * Top and bottom bands, in pixels of the visible area, in which a palette drag scrolls the
     * view.
     */
    public static final Insets AUTOSCROLL_INSETS = new Insets(100, 0, 150, 0);
    public static final Insets NO_AUTOSCROLL_INSETS = new Insets(0, 0, 0, 0);
    /**
     * Pixels moved per autoscroll step; also gives the unit scroll increment of 60 / 6 = 10.
     */
    public static final int AUTOSCROLL_DELTA_Y = 60;

    /**
     * Holds the alternating filler/palette list; it is the component that scrolls and the drop
     * target.
     */
    protected PaletteStackContentPanel content = null;
    protected JViewport viewport = null;

    /**
     * Optional enclosing docking host passed to the constructor; it may be null.
     */
    protected WmiDockingHost host = null;
    /**
     * While true, invalidate leaves the content panel valid.
     */
    private boolean isChildResizing = false;
    /**
     * Content index of the highlighted filler, or -1 when none; read by the animation thread under
     * this panel's monitor.
     */
    private int targetIndex = -1;
    /**
     * Window containing this panel, recorded on drag enter and cleared on drag exit; drags are
     * accepted only from palettes that came from this window.
     */
    private Window myWindow = null;
    /**
     * Animation task; set to null by release so that a second release call does nothing.
     */
    private StrutResizer resizer = null;

    /* Constructors ***********************************************************/

    public WmiPaletteStackPanel() {
        this(null);
    }

    public WmiPaletteStackPanel(WmiDockingHost host) {
        super();
        this.host = host;
        // Builds the scroll pane, the drop target and the animation thread; host is assigned
        // first.
        this.configurePanel();
    }

    /* Public Business Methods ************************************************/
    
    public void configurePanel() {
        this.setLayout(new BorderLayout());

        // content must be assigned before any PanelFiller is built, because the filler constructor
        // reads content's width.
        this.content = new PaletteStackContentPanel();
        // Seeds the list with one filler, so an empty stack has one even slot to insert at.
        this.content.add(new PanelFiller(), 0);
        // Drops go to the content panel, not this outer panel, so drop locations are in content
        // coordinates, which match the component positions used by dragOver.
        PaletteStackDropTarget dropTarget = new PaletteStackDropTarget();
        this.content.setDropTarget(new DropTarget(this.content, DnDConstants.ACTION_MOVE,
            dropTarget, true, WmiPaletteDnDManager.PALETTE_DRAG_FLAVOR_MAP));
        BoxLayout layout = new BoxLayout(this.content, BoxLayout.Y_AXIS);
        this.content.setLayout(layout);
        // The vertical bar is always shown, so its appearance never changes the width left for the
        // palettes; horizontal scrolling is off and the content tracks the viewport width.
        JScrollPane scrollPane = new JScrollPane(this.content, 
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.viewport = scrollPane.getViewport();
        this.add(scrollPane, BorderLayout.CENTER);

        // The thread waits until a drag moves the target or release is called, so it is idle
        // between drags.
        this.resizer = new StrutResizer();
        Thread thread = new Thread(this.resizer);
        thread.setName("palette panel movement animation thread");
        thread.start();
    }

    /**
     * Wakes the animation thread so it leaves its loop; a panel that is discarded without this
     * call keeps that thread alive.
     */
    public void release() {
        if (this.resizer != null) {
            this.resizer.interrupt();
            this.resizer = null;
        }
    }

    /**
     * Also invalidates the content panel unless a child has flagged that it is resizing.
     */
    public void invalidate() {
        if (!this.isChildResizing) {
            this.content.invalidate();
        }
        super.invalidate();
    }

    /**
     * A child sets this around its own resize so that invalidate leaves the content panel valid
     * meanwhile.
     */
    public void setChildResizing(boolean isResizing) {
        this.isChildResizing = isResizing;
    }

    /**
     * Yields only the palettes, read from odd content indices; remove is unsupported.
     */
    public Iterator getPaletteIterator() {
        return new PaletteIterator();
    }

    public void addPopupListener(MouseListener listener) {
        this.content.addMouseListener(listener);
    }

    // Interface Methods ******************************************************

    /**
     * Get the first dockable component
     */
    public WmiDockable getDocked() {
        return this.getDocked(0);
    }

    /**
     * Get the dockable component, the "index'th "
     */
    public WmiDockable getDocked(int index) {
        // Maps a logical index onto an odd content slot: 0 and 1 both give the first palette, 2
        // and 3 the second; null is returned past the end.
        int i = index;
        if (i % 2 == 0) {
            i++;
        }
        if (this.content.getComponentCount() > i) {
            return (WmiDockable) this.content.getComponent(i);
        }
        return null;
    }
    
    /**
     * Get if the given dockable is docked. Returns DOCK_INLINE if 
     * in the palette stack, returns -1 otherwise.
     */
    public int getWhereDocked(WmiDockable dockable) {
        return (this.getComponentIndexWhereDocked(dockable) != -1) ? DOCK_INLINE : -1;
    }
    
    /**
     * Find the index where the component exists, (even numbers are fillers, odd numbers are components)
     */
    public int getComponentIndexWhereDocked(WmiDockable dockable) {
        // Linear identity search over all content children, fillers included; the returned index
        // is a raw content index.
        int index = -1;
        for (int i = 0; i < this.content.getComponentCount(); i++) {
            if (this.content.getComponent(i) == dockable) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Undock the given component if it is docked, does nothing otherwise.
     * Returns the component if it was removed. In this case it will remove the
     * component with no health checks on the components immediately surrounding it
     */
    public WmiDockable undock(WmiDockable dockable) {
        return this.undock(dockable, false);
    }
    
    /**
     * Undock the given component if it is docked, does nothing otherwise.
     * Returns the component if it was removed. Fill gap will predict the gap on neighbours 
     * when set to true.
     */
    public WmiDockable undock(WmiDockable dockable, boolean fillGap) {
        // Holds the tree lock so the animation thread cannot lay out or resize fillers while
        // children are removed.
        WmiDockable removed = null;

        if (dockable instanceof Component) {
            synchronized (this.getTreeLock()) {
                for (int i = 0; i < this.content.getComponentCount(); i++) {
                    if (this.content.getComponent(i) == dockable) {
                        // i+1 is the filler after the component; if present, pad it
                        // so the following components don't move
                        if (i > 0) {
                            // With fillGap, the filler after the palette takes the palette's
                            // height, so the palettes below stay in place; the animation thread
                            // then shrinks it back toward DOCK_INTER_VERTICAL_SPACE on a later
                            // pass.
                            if (fillGap && ((i + 1) < this.content.getComponentCount())) {
                                // Make it so (i+1) is compensated for (i)'s size
                                content.getComponent(i + 1).setSize(0, ((Component) dockable).getHeight());
                            }
                            // Remove the filler preceding the component
                            this.content.remove(i-1);
                        }
                        break;
                    }
                }
                // After the preceding filler is removed, the palette has moved down one index, so
                // it is removed by reference; a dockable found nowhere in content is left alone
                // and null is returned.
                if (((Component) dockable).getParent() == this.content) {
                    this.content.remove((Component) dockable);
                    
                    // Lays out and repaints at once, so the change is visible before the method
                    // returns.
                    this.invalidate();
                    this.validate();
                    this.repaint();
                    removed = dockable;
                }
            }
        }
        return removed;
    }
    
    /**
     * Remove all components.
     */
    public void undockAll() {
        // Puts back the lone filler, so later docking still finds an even slot and the animation
        // loop's cast to JComponent still holds.
        this.content.removeAll();
        this.content.add(new PanelFiller());
        
        this.invalidate();
        this.validate();
        this.repaint();
    }
    
    /**
     * Is this a valid place to dock
     */
    public boolean isValidDockLocation(int dockLocation) {
        return (dockLocation == DOCK_INLINE);
    }
    
    /**
     * Is the given dockable docked here
     * @see #getWhereDocked(WmiDockable)
     */
    public boolean isDocked(WmiDockable dockable) {
        return (getWhereDocked(dockable) == DOCK_INLINE);
    }
    
    /**
     * Is the given dock open?
     */
    public boolean isDockOpen(int dock) {
        return (dock == DOCK_INLINE);
    }
    
    /**
     * Dock the given component here
     */
    public void dock(WmiDockable docking) {
        this.dockComponentAtIndex(docking, -1);
    }
    
    /**
     * Dock the given component here. The location hint is ignored.
     */
    public void dock(WmiDockable docking, int location) {
        this.dockComponentAtIndex(docking, -1);
    }
    
    /**
     * Dock the passed in component at the index specified
     */
    public void dockComponentAtIndex(WmiDockable docking, int index) {
        // Components that are not AWT components are ignored.
        if (docking instanceof Component) {
            synchronized (this.getTreeLock()) {
                PanelFiller filler = new PanelFiller();
                // Out-of-range indices, including -1, mean append: count - 1 is the final filler.
                // Example: content F P F gives index 2.
                if (index < 0 || index >= this.content.getComponentCount()) {
                    index = this.content.getComponentCount() - 1;
                }
                // Always insert at a filler position (even index)
                if (index % 2 == 1) {
                    index--;
                }
                // The new filler goes in at the even index and the palette goes right after it, so
                // the old filler moves to index + 2 and the list keeps alternating. Example:
                // inserting at 2 in F P F gives F P F P F.
                this.content.add(filler, index);
                this.content.add((Component) docking, index + 1);
    
                // Layout must happen on the event dispatch thread, so calls from other threads are
                // deferred to it.
                if (SwingUtilities.isEventDispatchThread()) {
                    this.invalidate();
                    this.validate();
                    this.repaint();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            WmiPaletteStackPanel.this.invalidate();
                            WmiPaletteStackPanel.this.validate();
                            WmiPaletteStackPanel.this.repaint();
                        }
                    });
                }
            }
        }
    }

    /**
     * Get the preferred location for docking
     */
    public int getPreferredDockLocation() {
        return DOCK_INLINE;
    }
    
    /* Drop support **************************************/

    public void targetStrut(int index) {
        // Uses the same lock order as the animation thread (tree lock, then this panel), so the
        // two cannot deadlock; the thread is woken only when the target actually changes.
        synchronized (this.getTreeLock()) {
            synchronized (this) {
                // Clears the old highlight before moving the index, so at most one filler is
                // highlighted.
                if (index != this.targetIndex) {
                    this.setTargetHighlight(false);
                    this.targetIndex = index;
                    this.setTargetHighlight((this.targetIndex != -1));
                    this.notifyAll();
                }
            }
        }
    }
    
    /**
     * Indices out of range or naming a palette are ignored, so a stale target after a removal does
     * no harm.
     */
    private void setTargetHighlight(boolean b) {
        if (this.targetIndex >= 0 && this.targetIndex < this.content.getComponentCount()) {
            Component c = this.content.getComponent(this.targetIndex);
            if (c instanceof PanelFiller) {
                ((PanelFiller)c).setHighlight(b);
            }
        }
    }

    /**
     * Clears the target and the recorded window, then wakes the animation thread so the grown
     * strut shrinks back.
     */
    public void dragExited() {
        this.targetStrut(-1);
        this.myWindow = null;
        synchronized (this.getTreeLock()) {
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    /**
     * Size queries take both locks, so they never read values while the animation thread is
     * resizing fillers.
     */
    public Dimension getPreferredSize() {
        Object o = null;
        synchronized (this.getTreeLock()) {
            synchronized (this) {
                return super.getPreferredSize();
            }
        }
    }
    
    /**
     * Minimum and maximum both equal the preferred size, so an enclosing layout sizes this panel
     * to its preferred size.
     */
    public Dimension getMinimumSize() {
        return this.getPreferredSize();
    }
    
    public Dimension getMaximumSize() {
        return this.getPreferredSize();
    }
    
    public Dimension getSize() {
        Object o = null;
        synchronized (this.getTreeLock()) {
            synchronized (this) {
                return super.getSize();
            }
        }
    }
    
    /**
     * While a palette button is being dragged, the bands are zero, so the view scrolls only when
     * the pointer reaches the very edge.
     */
    protected Insets getAutoscrollInsets() {
        if (WmiPaletteButtonDnDManager.getDragButton() == null) {
            return WmiPaletteStackPanel.AUTOSCROLL_INSETS;
        } else {
            return WmiPaletteStackPanel.NO_AUTOSCROLL_INSETS;
        }
    }
    
    protected int getAutoscrollAmount() {
        return WmiPaletteStackPanel.AUTOSCROLL_DELTA_Y;
    }
    
    /* Internal implementations ***********************************************/
    
    private class PaletteIterator implements Iterator {
        /**
         * Starts at 1, the first palette slot, and steps by 2 so fillers are skipped. Example: for
         * F P F, it yields index 1 and then stops at 3.
         */
        private int index = 1;

        public boolean hasNext() {
            return (this.index < WmiPaletteStackPanel.this.content.getComponentCount());
        }

        /**
         * Does not check hasNext; calling it past the end fails in getComponent.
         */
        public Object next() {
            int currentIndex = this.index;
            this.index += 2;
            return WmiPaletteStackPanel.this.content.getComponent(currentIndex);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Spacer between palettes; its current height is the only height it reports, so the animation
     * thread sizes it through setSize.
     */
    private class PanelFiller extends JPanel {
        private boolean highlight = false;

        public PanelFiller() {
            super();
            // Starts DOCK_INTER_VERTICAL_SPACE high; the width set here is replaced by getSize.
            this.setSize(WmiPaletteStackPanel.this.content.getWidth(), DOCK_INTER_VERTICAL_SPACE);
            this.setOpaque(false);
        }
        
        public void setHighlight(boolean b) {
            this.highlight = b;
            this.repaint();
        }

        /**
         * Width always follows the content panel's current width, so BoxLayout stretches fillers
         * across it.
         */
        public Dimension getSize() {
            Dimension size = super.getSize();
            size.width = WmiPaletteStackPanel.this.content.getWidth();
            return size;
        }

        public Dimension getPreferredSize() {
            return this.getSize();
        }

        public Dimension getMinimumSize() {
            return this.getSize();
        }

        public Dimension getMaximumSize() {
            return this.getSize();
        }
        
        /**
         * When highlighted, it draws a gray rounded bar inset 5 pixels on each side in place of
         * the normal painting.
         */
        public void paint(Graphics g) {
            if (this.highlight) {
                g.setColor(Color.GRAY);
                g.fillRoundRect(5, 5, this.getWidth() - 10, this.getHeight() - 10, 15, 15);
            } else {
                super.paint(g);
            }
        }
    }
    
    /**
     * Animates filler heights toward their targets in small steps and sleeps on this panel's
     * monitor when nothing changes.
     */
    private class StrutResizer implements Runnable {
        private static final int MOVEMENT_SIZE = 5;
        private static final int MOVEMENT_DELAY = 2;

        private boolean interrupted = false;
        
        public synchronized void interrupt() {
            synchronized (WmiPaletteStackPanel.this) {
                this.interrupted = true;
                WmiPaletteStackPanel.this.notifyAll();
            }
        }
        
        /**
         * Starts idle: it waits for the first notify from targetStrut, dragExited or interrupt,
         * unless release has already run.
         */
        public void run() {
            try {
                synchronized (WmiPaletteStackPanel.this) {
                    if (!this.interrupted) {
                        WmiPaletteStackPanel.this.wait();
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Each pass moves every filler one step toward its target; the interrupted flag is
            // read under the monitor that interrupt sets it under.
            while (true) {
                synchronized (WmiPaletteStackPanel.this) {
                    if (this.interrupted) {
                        break;
                    }
                }
                try {
                    boolean wasChanged = false;
                    int passTarget = -1;
                    // Both locks are held while heights are read and set, so layout and docking on
                    // the event thread never see a half-done pass.
                    synchronized (WmiPaletteStackPanel.this.getTreeLock()) {
                        synchronized (WmiPaletteStackPanel.this) {
                            passTarget = WmiPaletteStackPanel.this.targetIndex;
                            WmiPalette draggedPalette = WmiPaletteDnDManager.getDraggedPalette();
                            
                            // Steps by 2 and casts to JComponent; this relies on even indices
                            // being fillers.
                            for (int i = 0; i < WmiPaletteStackPanel.this.content.getComponentCount(); i += 2) {
                                JComponent filler = (JComponent) WmiPaletteStackPanel.this.content.getComponent(i);
                                // Despite its name, width holds the filler's height.
                                int width = filler.getHeight(); 
                                
                                // Compute the target: the hovered strut grows while a palette is being dragged
                                int target = ((i == WmiPaletteStackPanel.this.targetIndex) && draggedPalette != null) ? 
                                    WmiPaletteStackPanel.DROP_TARGET_STRUT_SIZE : WmiPaletteStackPanel.DOCK_INTER_VERTICAL_SPACE;
                                
                                // Step toward the target, at least MOVEMENT_SIZE at a time, without overshooting
                                int adjustment = Math.max(MOVEMENT_SIZE, Math.abs(width - target) / 10);
                                // Examples: from 4 to 24 the step is max(5, 20 / 10) = 5, so 4, 9,
                                // 14, 19, 24; from 100 to 4 the first step is 96 / 10 = 9, giving
                                // 91.
                                if (width > target) {
                                    width -= adjustment;
                                    width = (width < target) ? target : width;
                                } else if (width < target) {
                                    width += adjustment;
                                    width = (width > target) ? target : width;
                                }
                                if (width != filler.getHeight()) {
                                    wasChanged = true;
                                    filler.setSize(0, width);
                                }
                            }
                        }
                    }
                    // While heights still change, it relays out the content and sleeps about 2 ms
                    // between frames.
                    if (wasChanged) {
                        this.synchroUpdate(WmiPaletteStackPanel.this.content);
                        Thread.sleep(2);
                    } else {
                        // When settled, it does one final viewport layout and then waits, unless
                        // the target moved during this pass; that check keeps a notify sent during
                        // the pass from being lost.
                        this.synchroUpdate(WmiPaletteStackPanel.this.viewport);
                        synchronized (WmiPaletteStackPanel.this) {
                            if (!this.interrupted && passTarget == WmiPaletteStackPanel.this.targetIndex) {
                                WmiPaletteStackPanel.this.wait();
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        /**
         * synchroUpdate manually does a synchronized update/repaint given a component
         * the component must implement a validate / repaint method and must be a Swing
         * component.
         */
        private void synchroUpdate(final Component c) {
            // Layout runs on the event dispatch thread, under the same lock order as the rest of
            // the panel.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    synchronized (WmiPaletteStackPanel.this.getTreeLock()) {
                        synchronized (WmiPaletteStackPanel.this) {
                            c.invalidate();
                            c.doLayout();
                            WmiPaletteStackPanel.this.repaint();
                        }
                    }
                }
            });
        }

    }
    
    /**
     * Accepts palette drags that start in this panel's window, picks the drop filler from the
     * pointer position and docks the palette there.
     */
    public class PaletteStackDropTarget implements DropTargetListener {
        
        /**
         * Accepts only when the dragged palette's origin window is the window recorded on drag
         * enter; after dragExited that window is null.
         */
        public boolean acceptOrRejectDrag(Point location) {
            Window dragWindow = WmiPaletteDnDManager.getDraggedPaletteOriginWindow();
            
            boolean isAccepted = (WmiPaletteStackPanel.this.myWindow == dragWindow);
            // Handle autoscrolling
            if (isAccepted) {
                // In an autoscroll band the drag is refused while the view can still move toward
                // that edge; it is accepted there only if the view is already at the top with
                // deltaY below zero, or at the bottom with deltaY above zero.
                int deltaY = WmiPaletteStackPanel.this.content.getAutoscrollDeltaY(location); 
                if (deltaY != 0) {
                    Rectangle vr = WmiPaletteStackPanel.this.content.getVisibleRect();
                    isAccepted = ((vr.y == 0) && (deltaY < 0)) ||
                        (((vr.y + vr.height) == WmiPaletteStackPanel.this.content.getHeight()) && (deltaY > 0));
                }
            }
            return isAccepted;
        }
        
        /**
         * The owning window must be recorded before the accept check, which compares against it.
         */
        public void dragEnter(DropTargetDragEvent dtde) {
            WmiPaletteStackPanel.this.myWindow = (Window) SwingUtilities.getAncestorOfClass(
                    Window.class, WmiPaletteStackPanel.this);
            
            if (this.acceptOrRejectDrag(dtde.getLocation())) {
                dtde.acceptDrag(DnDConstants.ACTION_MOVE);
                WmiPaletteDnDManager.dragEntered(WmiPaletteStackPanel.this);
            } else {
                dtde.rejectDrag();
            }
        }

        public void dragExit(DropTargetEvent dte) {
            WmiPaletteStackPanel.this.dragExited();
        }

        public void dragOver(DropTargetDragEvent dtde) {
            Point here = dtde.getLocation();
            
            if (this.acceptOrRejectDrag(here)) {
                // set the x point to the center of the panel
                here.x = (WmiPaletteStackPanel.this.getWidth() / 2);
                // Defaults to the last filler, which means drop at the end.
                int docksize = WmiPaletteStackPanel.this.content.getComponentCount() - 1;
                
                // Walks palettes from the bottom up; as long as a palette's vertical midpoint is
                // at or below the pointer, the target moves to the filler above it.
                for (int i = WmiPaletteStackPanel.this.content.getComponentCount() - 2; i > 0; i -= 2)
                {
                    Component comp = WmiPaletteStackPanel.this.content.getComponent(i);
                    // Example: palettes at indices 1 and 3 with midpoints 50 and 150. A pointer at
                    // y 100 targets filler 2, one at y 20 targets 0, and one at y 200 targets 4.
                    if ((comp.getY() + comp.getHeight() / 2) < here.y) {
                        break;
                    }
                    docksize = i - 1;
                }
                // Highlights the chosen filler and wakes the animation thread to grow it.
                WmiPaletteStackPanel.this.targetStrut(docksize);
                dtde.acceptDrag(DnDConstants.ACTION_MOVE);
            } else {
                dtde.rejectDrag();
            }
        }
        
        public void dropActionChanged(DropTargetDragEvent dtde) {}

        /**
         * Docks the dragged palette at the highlighted filler; the drop always ends by clearing
         * the target.
         */
        public void drop(DropTargetDropEvent dtde) {
            boolean isComplete = false;
            
            // Needs the same window and autoscroll acceptance as dragOver, plus the palette data
            // flavor.
            if (this.acceptOrRejectDrag(dtde.getLocation()) &&
                dtde.getTransferable().isDataFlavorSupported(WmiPaletteDnDManager.PALETTE_DRAG_FLAVOR))
            {
                WmiPalette dragged = WmiPaletteDnDManager.getDraggedPalette();
                if (dragged != null) {
                    dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                    isComplete = true;
                    WmiPaletteDnDManager.acceptPaletteDrag(WmiPaletteStackPanel.this);
                    // Returns the grown filler to normal spacing at once, so only the new palette
                    // changes the layout.
                    if (WmiPaletteStackPanel.this.targetIndex != -1) {  // no longer a drop target.
                        // Pad out the strut.
                        WmiPaletteStackPanel.this.content.getComponent(WmiPaletteStackPanel.this.targetIndex).setSize(0, DOCK_INTER_VERTICAL_SPACE);
                    }
                    // The palette goes right after a new filler inserted at the target slot; with
                    // no target (-1) it is appended at the end.
                    WmiPaletteStackPanel.this.dockComponentAtIndex(dragged, WmiPaletteStackPanel.this.targetIndex);
                    dragged.invalidate();
                    dragged.doLayout();
                    WmiPaletteStackPanel.this.viewport.invalidate();
                    WmiPaletteStackPanel.this.viewport.doLayout();
                    WmiPaletteStackPanel.this.viewport.repaint();
                }
            }
            // Reports success only when a palette was docked; the highlight is always cleared
            // afterwards.
            dtde.dropComplete(isComplete);
            WmiPaletteStackPanel.this.targetStrut(-1);
        }
    }

    /**
     * Scrollable view of the palette list, which also autoscrolls during drags.
     */
    public class PaletteStackContentPanel extends JPanel implements Scrollable, Autoscroll {
    
        public Dimension getPreferredScrollableViewportSize() {
            return WmiPaletteStackPanel.this.viewport.getSize();
        }
    
        /**
         * When the viewport is taller than the palettes, the content stretches to fill it, so the
         * drop area covers the whole view.
         */
        public boolean getScrollableTracksViewportHeight() {
            Dimension size = this.getPreferredSize();
            return (WmiPaletteStackPanel.this.viewport.getSize().height > size.height);
        }

        /**
         * Always true, so palettes never need horizontal scrolling and fillers match the view
         * width.
         */
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }
    
        /**
         * Arrow clicks move 10 pixels; page clicks move one visible height.
         */
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return AUTOSCROLL_DELTA_Y / 6;
        }
        
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return visibleRect.height;
        }

        /**
         * Lays out under both locks, so BoxLayout reads filler heights that the animation thread
         * is not changing.
         */
        public void doLayout() {
            synchronized (this.getTreeLock()) {
                synchronized (WmiPaletteStackPanel.this) {
                    super.doLayout();
                }
            }
        }
        
        // Autoscroll interface ***********************************************

        public void autoscroll(Point location) {
            // Moves the visible rectangle by the computed delta; the view does not scroll when the
            // delta is zero.
            int deltaY = this.getAutoscrollDeltaY(location);
            if (deltaY != 0) {
                Rectangle vr = this.getVisibleRect();
                vr.y += deltaY;
                this.scrollRectToVisible(vr);
            }
        }
    
        /**
         * Returns a signed scroll distance that is capped so the view stays inside the content.
         */
        public int getAutoscrollDeltaY(Point location) {
            int deltaY = 0;
            Rectangle vr = this.getVisibleRect();
    
            Insets scrollInsets = WmiPaletteStackPanel.this.getAutoscrollInsets();
            int scrollAmount = WmiPaletteStackPanel.this.getAutoscrollAmount();
            
            // Example: visible y 200, height 400, content height 1000, top band 100, step 60. A
            // pointer at y 250 gives max(140, 0) - 200 = -60; at visible y 30 it gives max(-30, 0)
            // - 30 = -30.
            if (location.y <= vr.y + scrollInsets.top) {
                deltaY = Math.max(vr.y - scrollAmount, 0) - vr.y;
            } else if (location.y >= vr.y + vr.height - scrollInsets.bottom) {
                // Same example: a pointer at y 460 is at or below 200 + 400 - 150 = 450, giving
                // min(260, 600) - 200 = 60.
                deltaY = Math.min(vr.y + scrollAmount, getHeight() - vr.height) - vr.y;
            }
            return deltaY;
        }
    
        /**
         * Autoscroll insets are measured from the whole content panel, so the visible offset is
         * added to keep the bands relative to what is on screen.
         */
        public Insets getAutoscrollInsets() {
            Rectangle vr = this.getVisibleRect();
            Insets insets;
            
            Insets scrollInsets = WmiPaletteStackPanel.this.getAutoscrollInsets();
            // Example: visible y 200, height 400, content height 1000 and the default bands give
            // insets of 300 at the top and 1000 - 200 - 400 + 150 = 550 at the bottom.
            insets = new Insets(scrollInsets.top + vr.y, 0, 
                getHeight() - vr.y - vr.height + scrollInsets.bottom, 0);
            return insets;
        }
    }
}
