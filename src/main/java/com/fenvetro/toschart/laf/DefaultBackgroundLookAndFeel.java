/*
 * Holds a single background color, read from the UIDefaults key TosChart.ChartBackground or given
 * directly, and returns white when that color is null; the object serves as its own
 * BackgroundLafOwner.
 */
package com.fenvetro.toschart.laf;

import java.awt.Color;

import javax.swing.UIDefaults;

public class DefaultBackgroundLookAndFeel implements BackgroundLookAndFeel, BackgroundLafOwner {

    private final Color color;

    public DefaultBackgroundLookAndFeel(UIDefaults defaults) {
        // UIDefaults.getColor returns null when the key is absent or holds no Color; that null is
        // stored, and getBackgroundColor substitutes white.
        this(defaults.getColor("TosChart.ChartBackground"));
    }

    public DefaultBackgroundLookAndFeel(Color color) {
        this.color = color;
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return this;
    }

    @Override
    public Color getBackgroundColor() {
        return color == null ? Color.WHITE : color;
    }
}
