/*
 * Resolves the axis text color and scale line color from UIManager, a given UIDefaults table or
 * explicit colors. Each null color falls back to DEFAULT_COLOR on its own.
 */
package com.fenvetro.toschart.axis.laf;

import com.fenvetro.toschart.laf.AxisLookAndFeel;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class DefaultAxisLookAndFeel implements AxisLookAndFeel {

    /**
     * This key specifies the text and scale lines color
     */
    public static final String AXIS_FOREGROUND_KEY = "TosChart.AxisForeground";

    private static final Color DEFAULT_COLOR = new Color(0, 68, 125);

    private final Color axisForeground;
    private final Color scaleLines;

    public DefaultAxisLookAndFeel() {
        // Reads UIManager once at construction; later changes to that key do not reach an existing
        // instance.
        this(UIManager.getColor(AXIS_FOREGROUND_KEY));
    }

    public DefaultAxisLookAndFeel(UIDefaults uiDefaults) {
        this(uiDefaults.getColor(AXIS_FOREGROUND_KEY));
    }

    public DefaultAxisLookAndFeel(Color color) {
        // One color serves both text and scale lines.
        this(color, color);
    }

    public DefaultAxisLookAndFeel(Color color, Color scaleLinesColor) {
        // A null color falls back to DEFAULT_COLOR, so neither getter returns null.
        this.axisForeground = color != null ? color : DEFAULT_COLOR;
        this.scaleLines = scaleLinesColor != null ? scaleLinesColor : DEFAULT_COLOR;
    }

    @Override
    public Color getAxisForeground() {
        return axisForeground;
    }

    @Override
    public Color getScaleLinesColor() {
        return scaleLines;
    }
}
