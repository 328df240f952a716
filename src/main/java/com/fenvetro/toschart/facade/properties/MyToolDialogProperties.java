package com.fenvetro.toschart.facade.properties;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Saved state of the My Tools window: whether it is pinned, where it was and how large. Stored as
 * JSON in the general chart properties.
 */
public class MyToolDialogProperties {
    private static final int DEFAULT_WIDTH = 300;
    private static final int DEFAULT_HEIGHT = 400;

    private boolean pinned;
    private boolean hasLocation;
    private int x;
    private int y;
    private int width = DEFAULT_WIDTH;
    private int height = DEFAULT_HEIGHT;

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Null until a location has been saved.
     */
    public Point getLocation() {
        return hasLocation ? new Point(x, y) : null;
    }

    public void setLocation(Point location) {
        hasLocation = location != null;
        if (location != null) {
            x = location.x;
            y = location.y;
        }
    }

    public Dimension getDimension() {
        return new Dimension(width, height);
    }

    public void setDimension(Dimension dimension) {
        width = dimension.width;
        height = dimension.height;
    }
}
