/*
 * Reads bubble colors for Swing: the background comes from the TosChart.BubblesBackground UI
 * default and falls back to light gray when that key has no color. The foreground is always black
 * and is not read from the defaults.
 */
package com.fenvetro.toschart.bubbles.laf;

import java.awt.Color;

import javax.swing.UIDefaults;

public class DefaultBubbleLaf implements BubbleLaf {
    private static final Color DEFAULT_BUBBLE_BACKGROUND = Color.LIGHT_GRAY;
    private static final Color DEFAULT_BUBBLE_FOREGROUND = Color.BLACK;

    private final Color background;

    public DefaultBubbleLaf(UIDefaults defaults) {
        Color bColor = defaults.getColor("TosChart.BubblesBackground");
        background = bColor == null ? DEFAULT_BUBBLE_BACKGROUND : bColor;
    }

    @Override
    public Color getHighLowBubbleBackground() {
        return background;
    }

    @Override
    public Color getHighLowBubbleForeground() {
        return DEFAULT_BUBBLE_FOREGROUND;
    }
}
