/*
 * Typed accessors over the ChartProperties map for settings shared by a group of charts. Each
 * setter goes through putProperty, so listeners hear of the change unless events are suspended,
 * and each getter casts the raw map value back. Databox bounds are kept as text and parsed back
 * into a Rectangle.
 */
package com.fenvetro.toschart.facade.properties;

import com.fenvetro.toschart.facade.persistence.ArrayParser;
import com.fenvetro.toschart.model.DataBoxMode;

import java.awt.Rectangle;
import java.awt.geom.RectangularShape;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Available and default properties of group of charts
 */
@NonNls
public class ChartGroupProperties extends ChartProperties {
    public static final String SYNCHRONIZE_CROSSHAIR = "synchronizeCrosshair";
    public static final String DATABOX_MODE = "databoxMode";
    public static final String HIDE_STATUS_STRING = "hideStatusString";
    public static final String DATABOX_PIN = "databoxPin";
    public static final String DATABOX_BOUNDS = "databoxBounds";
    /**
     * Parses text such as "[5, 7, 10, 20]" into Integer lists for getDataboxBounds.
     */
    private static final ArrayParser<Integer> INTEGER_ARRAY_PARSER = new ArrayParser<>(Integer::parseInt);

    public ChartGroupProperties() {
        // These puts fire change events, but no listener can be registered yet.
        initDefaultValues();
    }

    @Override
    protected void initDefaultValues() {
        setDataBoxMode(DataBoxMode.NONE);
        setHideStatusString(true);
        setDataboxPin(true);
    }

    public void setSynchronizeCrosshair(boolean synchronize) {
        putProperty(SYNCHRONIZE_CROSSHAIR, synchronize);
    }

    public boolean isSynchronizeCrosshair() {
        return getBooleanProperty(SYNCHRONIZE_CROSSHAIR);
    }

    public void setDataBoxMode(DataBoxMode mode) {
        putProperty(DATABOX_MODE, mode);
    }

    public DataBoxMode getDataBoxMode() {
        Object mode = getProperty(DATABOX_MODE);
        // The stored object must be a DataBoxMode or null; any other type makes the cast throw.
        return (DataBoxMode) mode;
    }

    public void setHideStatusString(boolean hideStatusString) {
        putProperty(HIDE_STATUS_STRING, hideStatusString);
    }

    public boolean hideStatusString() {
        return getBooleanProperty(HIDE_STATUS_STRING);
    }

    public void setDataboxPin(boolean pinned) {
        putProperty(DATABOX_PIN, pinned);
    }

    public boolean databoxPin() {
        return getBooleanProperty(DATABOX_PIN);
    }

    public void setDataboxBounds(Rectangle bounds) {
        int[] boundsArray = new int[] {bounds.x, bounds.y, bounds.width, bounds.height};
        // A 10 by 20 box at (5, 7) is stored as "[5, 7, 10, 20]", the order the getter reads back.
        putProperty(DATABOX_BOUNDS, Arrays.toString(boundsArray));
    }

    @Nullable
    public Rectangle getDataboxBounds() {
        Object bounds = getProperty(DATABOX_BOUNDS);
        if (bounds == null) {
            return null;
        }
        // A Rectangle put in the map directly is returned as is, or null when its width or height
        // is zero or less.
        if (bounds instanceof Rectangle) {
            return ((RectangularShape) bounds).isEmpty() ? null : ((Rectangle) bounds);
        }
        // Otherwise the value must be bracketed text with at least four integers; any beyond the
        // fourth are ignored.
        List<Integer> boundsList = INTEGER_ARRAY_PARSER.parse((String) bounds);
        return new Rectangle(boundsList.get(0), boundsList.get(1), boundsList.get(2), boundsList.get(3));
    }

    /**
     * Listener add and remove calls do nothing here, so no one is ever notified; defaults and
     * stored values work as in the parent.
     */
    public static class ChartGroupPropertiesStub extends ChartGroupProperties {
        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        }
    }
}
