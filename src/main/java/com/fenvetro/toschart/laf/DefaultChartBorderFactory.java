/*
 * Builds Swing borders for the chart by delegating to javax.swing.BorderFactory. Float insets
 * count as multiples of the font size, and the injected FontSizeConverter turns them into pixels
 * before they reach the int overloads. Int insets pass through unchanged as pixels.
 */
package com.fenvetro.toschart.laf;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Component which provides the access to build borders
 * Default implementation which uses default border factory
 */
public class DefaultChartBorderFactory implements ChartBorderFactory {
    public final FontSizeConverter fontSizeConverter;

    public DefaultChartBorderFactory(FontSizeConverter fontSizeConverter) {
        this.fontSizeConverter = fontSizeConverter;
    }

    @Override
    public Border createEmptyBorder(float inset) {
        // Because inset is a float, this call resolves to the converting four-float overload.
        // Calling createEmptyBorder(1) instead of createEmptyBorder(1f) gives a plain 1-pixel
        // border.
        return createEmptyBorder(inset, inset, inset, inset);
    }

    @Override
    public Border createEmptyBorder(float top, float left, float bottom, float right) {
        // The converter turns each side into whole pixels separately, then the pixel overload
        // builds the border.
        return createEmptyBorder(
                fontSizeConverter.convertFontSizeToPixels(top),
                fontSizeConverter.convertFontSizeToPixels(left),
                fontSizeConverter.convertFontSizeToPixels(bottom),
                fontSizeConverter.convertFontSizeToPixels(right));
    }

    @Override
    public Border createEmptyBorder(int inset) {
        return createEmptyBorder(inset, inset, inset, inset);
    }

    @Override
    public Border createEmptyBorder(int top, int left, int bottom, int right) {
        return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    @Override
    public Border createCompoundBorder(Border outsideBorder, Border insideBorder) {
        return BorderFactory.createCompoundBorder(outsideBorder, insideBorder);
    }

    @Override
    public Border createTitledBorder(String title) {
        return BorderFactory.createTitledBorder(title);
    }
}
