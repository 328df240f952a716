/*
 * Scrolls the viewport that contains a component when a point, given in that component's
 * coordinates, comes near the viewport's top or bottom edge. The viewport is the nearest JViewport
 * ancestor, and the tracked component is the viewport's first child. Each is looked up on first
 * use and cached. The margin and the step are each capped at a third of the tracked component's
 * height, so short content still scrolls in small amounts.
 */
package com.fenvetro.toschart.regular.widgets.clickablelist;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

public class Autoscroller {
    private static final int DEFAULT_MARGIN = 100;
    private static final int DEFAULT_STEP = 10;

    @NonNls
    private static final String NO_VIEWPORT_ERROR = "No viewport component found";
    @NonNls
    private static final String NO_TRACKED_ERROR = "No tracked component found";

    private final JComponent component;
    private JComponent viewportComponent;
    private JComponent trackedComponent;
    private final int margin;
    private final int step;

    public Autoscroller(JComponent component) {
        this(component, DEFAULT_MARGIN, DEFAULT_STEP);
    }

    public Autoscroller(JComponent component, int margin, int step) {
        this.component = component;
        this.margin = margin;
        this.step = step;
    }

    /**
     * Requires the component to sit inside a JViewport whose first child is a JComponent;
     * otherwise the lookup throws IllegalStateException.
     */
    public void scroll(Point point) {
        JComponent trackedComponent = getTrackedComponent();
        JComponent viewportComponent = getViewportComponent();

        Point pointOnTracked = SwingUtilities.convertPoint(component, point, trackedComponent);

        Point pointOnViewport = SwingUtilities.convertPoint(component, point, viewportComponent);
        int topDistance = pointOnViewport.y;
        int bottomDistance = viewportComponent.getBounds().height - topDistance;
        int margin = getMargin();

        // A negative distance means the point lies outside the viewport, so no scrolling happens
        // there. When the viewport is shorter than twice the margin, both flags can be true, and
        // upward scrolling wins.
        boolean goUp = topDistance >= 0 && topDistance < margin;
        boolean goDown = bottomDistance >= 0 && bottomDistance < margin;
        if (goUp || goDown) {
            int step = getStep();

            // For a point at y=500 on the tracked component with step 10 near the top, this asks
            // to reveal a 10-pixel strip at y=490.
            int scrollY = pointOnTracked.y + (goUp ? -1 : 1) * step;
            Rectangle visibleRect = new Rectangle(pointOnTracked.x, scrollY, trackedComponent.getWidth(), step);
            trackedComponent.scrollRectToVisible(visibleRect);
        }
    }

    private JComponent getViewportComponent() {
        if (viewportComponent == null) {
            viewportComponent = chooseViewportComponent(component);
        }
        return viewportComponent;
    }

    /**
     * Protected hooks let subclasses choose other components. Once a hook returns, its result is
     * cached, but a hook that throws is called again on the next scroll.
     */
    protected JComponent chooseViewportComponent(JComponent component) {
        Container viewport = SwingUtilities.getAncestorOfClass(JViewport.class, component);
        if (viewport == null) {
            throw new IllegalStateException(NO_VIEWPORT_ERROR);
        }
        return (JComponent) viewport;
    }

    private JComponent getTrackedComponent() {
        if (trackedComponent == null) {
            trackedComponent = chooseTrackedComponent(component, getViewportComponent());
        }
        return trackedComponent;
    }

    protected JComponent chooseTrackedComponent(JComponent component, JComponent viewportComponent) {
        if (viewportComponent.getComponentCount() == 0) {
            throw new IllegalStateException(NO_TRACKED_ERROR);
        }
        Component tracked = viewportComponent.getComponent(0);
        if (!(tracked instanceof JComponent)) {
            throw new IllegalStateException(NO_TRACKED_ERROR);
        }
        return (JComponent) tracked;
    }

    private int getMargin() {
        // With the default margin of 100 and a tracked height of 150, the margin used is 150 / 3 =
        // 50.
        return Math.min(margin, getTrackedComponent().getBounds().height / 3);
    }

    private int getStep() {
        return Math.min(step, getTrackedComponent().getBounds().height / 3);
    }
}
