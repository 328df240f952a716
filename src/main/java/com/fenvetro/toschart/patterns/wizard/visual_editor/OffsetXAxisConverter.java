/*
 * Shifts another x converter horizontally by a fixed pixel offset. Conversions to pixels add the
 * offset, and pixel-to-index lookups subtract it first, so both directions stay inverse to each
 * other. Width and view rectangle pass through unchanged.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;

import java.awt.Rectangle;

import org.jetbrains.annotations.NonNls;

final class OffsetXAxisConverter implements XAxisConverter {
    private final int offset;
    private final SimpleXAxisConverter simpleXConverter;

    OffsetXAxisConverter(int offset, SimpleXAxisConverter simpleXConverter) {
        this.offset = offset;
        this.simpleXConverter = simpleXConverter;
    }

    @Override
    public int candlePointToPixel(int index, CandlePointType type) {
        return offset + simpleXConverter.candlePointToPixel(index, type);
    }

    @Override
    public int columnStartToPixel(int index) {
        return offset + simpleXConverter.columnStartToPixel(index);
    }

    @Override
    public int columnCenterToPixel(int index) {
        return offset + simpleXConverter.columnCenterToPixel(index);
    }

    /**
     * Example: with offset 50, pixel 130 is looked up as 80 in the wrapped converter, undoing the
     * 50 added by the other methods.
     */
    @Override
    public int pixelToIndex(int x) {
        return simpleXConverter.pixelToIndex(x - offset);
    }

    @Override
    public int getWidth() {
        return simpleXConverter.getWidth();
    }

    @Override
    public Rectangle getViewRectangle() {
        return simpleXConverter.getViewRectangle();
    }

    @Override
    @NonNls
    public String toString() {
        // Shows only the offset, not the wrapped converter.
        return "OffsetXAxisConverter(" + offset + ")";
    }
}
