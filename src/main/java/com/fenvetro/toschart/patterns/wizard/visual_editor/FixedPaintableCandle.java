/*
 * Models a candle whose four levels are supplied as fixed values. Each level is mapped directly to
 * a pixel through the y converter, unlike the base candle, which derives all levels from the
 * center of the y range.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;

final class FixedPaintableCandle extends PaintableCandle {
    private final double low;
    private final double bottom;
    private final double top;
    private final double high;

    FixedPaintableCandle(int index, double low, double bottom, double top, double high) {
        super(index);
        // The assert, checked only when assertions are enabled, requires a wick on both sides: low
        // strictly below bottom and top strictly below high. bottom may equal top, giving a
        // zero-height body.
        assert low < bottom && bottom <= top && top < high;
        this.low = low;
        this.bottom = bottom;
        this.top = top;
        this.high = high;
    }

    @Override
    protected int getLow(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return yConverter.valueToPixel(low);
    }

    @Override
    protected int getHigh(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return yConverter.valueToPixel(high);
    }

    @Override
    protected int getTop(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return yConverter.valueToPixel(top);
    }

    @Override
    protected int getBottom(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return yConverter.valueToPixel(bottom);
    }
}
