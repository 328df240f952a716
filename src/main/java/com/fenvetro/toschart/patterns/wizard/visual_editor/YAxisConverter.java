/*
 * Maps y values linearly to pixel rows, placing maxY at the top offset and minY at the height
 * minus the bottom offset.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;

import org.jetbrains.annotations.NotNull;

final class YAxisConverter {
    private static final float OFFSET_FONT_SIZE = 4.5f;

    private final int height;
    private final int topOffset;
    private final int availableHeight;
    private final double span;
    private final double minY;
    private final double maxY;

    YAxisConverter(int height, int bottomOffset, int topOffset, double minY, double maxY) {
        this.height = height;
        this.topOffset = topOffset;
        int h = height - bottomOffset - topOffset;
        // Clamped to at least 1, so a height smaller than both offsets still gives a positive
        // scale.
        this.availableHeight = h > 0 ? h : 1;
        this.span = maxY - minY;
        this.minY = minY;
        this.maxY = maxY;
    }

    @NotNull
    static YAxisConverter createYAxisConverter(YAxisBoundsProvider yAxisBoundsProvider, int height, PatternWizardLafOwner lafOwner) {
        double minY = yAxisBoundsProvider.getMinY();
        double maxY = yAxisBoundsProvider.getMaxY();
        // The same offset is used for the top and bottom margins.
        int offset = lafOwner.getFontSizeConverter().convertFontSizeToPixels(OFFSET_FONT_SIZE);
        return new YAxisConverter(height, offset, offset, minY, maxY);
    }

    double getMinY() {
        return minY;
    }

    double getMaxY() {
        return maxY;
    }

    int getHeight() {
        return height;
    }

    int valueToPixel(double y) {
        // With height 100, offsets 10, minY 0 and maxY 50, the available height is 80 and value 25
        // maps to 10 + 40 = 50; the cast truncates toward zero.
        return topOffset + (int) ((maxY - y) / span * availableHeight);
    }
}
