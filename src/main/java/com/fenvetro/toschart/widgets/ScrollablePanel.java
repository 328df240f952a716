/*
 * Panel that tells an enclosing scroll pane how to scroll it. Unit steps are a fixed 15 pixels,
 * and block steps are 90 percent of the visible extent. It can optionally stretch to the
 * viewport's width or height so that the scroll bar in that direction is never needed.
 */
package com.fenvetro.toschart.widgets;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class ScrollablePanel extends JPanel implements Scrollable {

    /**
     * Unit increment in pixels, returned for every orientation and direction.
     */
    private static final int INCREMENT = 15;
    public static final float BLOCK_SCROLLING_COEFFICIENT = 0.9f;

    private final boolean canHaveHorizontalScrollBar;
    private final boolean canHaveVerticalScrollBar;

    public ScrollablePanel(LayoutManager layout) {
        this(layout, true, true);
    }

    public ScrollablePanel(LayoutManager layout, boolean canHaveHorizontalScrollBar, boolean canHaveVerticalScrollBar) {
        super(layout);
        this.canHaveHorizontalScrollBar = canHaveHorizontalScrollBar;
        this.canHaveVerticalScrollBar = canHaveVerticalScrollBar;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The viewport asks for the panel's full preferred size, so it opens large enough to show
        // everything when there is room.
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return INCREMENT;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Example: a vertical block scroll over a 400-pixel-high visible area moves 360 pixels, so
        // about 40 pixels of the previous view stay on screen.
        double visibleSize = orientation == SwingConstants.VERTICAL ? visibleRect.getHeight() : visibleRect.getWidth();
        return (int) Math.round(visibleSize * BLOCK_SCROLLING_COEFFICIENT);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width forces the panel to the viewport's width, so horizontal
        // scrolling never happens when that scroll bar is disallowed.
        return !canHaveHorizontalScrollBar;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return !canHaveVerticalScrollBar;
    }

}
