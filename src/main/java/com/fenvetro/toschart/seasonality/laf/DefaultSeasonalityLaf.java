/*
 * Supplies fixed colors for the seasonality chart: a twelve-entry table of dark background colors
 * and a translucent light gray for highlighting.
 */
package com.fenvetro.toschart.seasonality.laf;

import java.awt.Color;

public class DefaultSeasonalityLaf implements SeasonalityLaf {
    private final Color highlightingColor;

    /**
     * One static array is returned as-is by the getter, so every instance shares it and a caller
     * writing into it changes it for all. Painters pick an entry by month value modulo the array
     * length.
     */
    private static final Color[] BACKGROUND_COLORS = new Color[] {
        new Color(0x182A31),
        new Color(0x19262C),
        new Color(0x1A2923),
        new Color(0x1B2E25),
        new Color(0x1A2923),
        new Color(0x312D18),
        new Color(0x393317),
        new Color(0x312D18),
        new Color(0x271E19),
        new Color(0x2A1F19),
        new Color(0x271E19),
        new Color(0x19262C)
    };

    public DefaultSeasonalityLaf() {
        // Alpha 80 of 255 makes the gray about 31% opaque, so the shaded range stays readable
        // underneath.
        this.highlightingColor = new Color(
            Color.lightGray.getRed(),
            Color.lightGray.getGreen(),
            Color.lightGray.getBlue(),
            80
        );
    }

    @Override
    public Color[] getSeasonalityBackgroundColors() {
        return BACKGROUND_COLORS;
    }

    @Override
    public Color getHighlightingColor() {
        return highlightingColor;
    }
}
