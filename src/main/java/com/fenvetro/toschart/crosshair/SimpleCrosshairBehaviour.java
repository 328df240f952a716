/*
 * Fixed crosshair behaviour: each line's visibility is set once at construction, and the colour is
 * whatever default the caller passes, which CrosshairPainter takes from the look and feel's cross
 * colour.
 */
package com.fenvetro.toschart.crosshair;

import com.fenvetro.toschart.crosshair.api.CrosshairBehaviour;

import java.awt.Color;

public class SimpleCrosshairBehaviour implements CrosshairBehaviour {
    /**
     * Shared instance showing both lines; it holds only final flags, so one instance can serve
     * every chart.
     */
    public static final CrosshairBehaviour INSTANCE = new SimpleCrosshairBehaviour(true, true);

    private final boolean verticalVisible;
    private final boolean horizontalVisible;

    public SimpleCrosshairBehaviour(boolean verticalVisible, boolean horizontalVisible) {
        this.verticalVisible = verticalVisible;
        this.horizontalVisible = horizontalVisible;
    }

    @Override
    public boolean isVerticalVisible() {
        return verticalVisible;
    }

    @Override
    public boolean isHorizontalVisible() {
        return horizontalVisible;
    }

    @Override
    public Color getColor(Color defaultColor) {
        return defaultColor;
    }
}
