/*
 * Identity converter for colors that are already AWT Colors, so the look-and-feel argument is
 * ignored.
 */
package com.fenvetro.toschart.core.model.indicator;

import java.awt.Color;

public final class SimpleColorConverter implements ColorConverter<Color, Object> {

    private static final SimpleColorConverter INSTANCE = new SimpleColorConverter();

    private SimpleColorConverter() {
    }

    @Override
    public Color toColor(Color color, Object laf) {
        return color;
    }

    /**
     * Because toColor ignores the look-and-feel argument, one shared instance can be cast to work
     * for any look-and-feel type.
     */
    public static <L> ColorConverter<Color, L> converter() {
        //noinspection unchecked
        return (ColorConverter<Color, L>) INSTANCE;
    }
}
