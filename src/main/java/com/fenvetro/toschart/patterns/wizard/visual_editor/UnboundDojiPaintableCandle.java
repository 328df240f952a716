/*
 * Doji candle whose wick ends sit a fixed pixel distance above and below its center, independent
 * of y values. Its body edges and border radius come from DojiPaintableCandle.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;

final class UnboundDojiPaintableCandle extends PaintableCandle {
    /**
     * Half the wick length, in font-size units, converted to pixels per call.
     */
    static final float DOJI_CANDLE_WICK_FONT_SIZE = 2.15f;

    UnboundDojiPaintableCandle(int index) {
        super(index);
    }

    @Override
    protected int getLow(YAxisConverter converter, FontSizeConverter fontSizeConverter) {
        // Pixel rows grow downward while values grow upward, so the low end is below the center
        // and the high end is above it.
        return getCenterY(converter) + calculateDojiWickHeight(fontSizeConverter);
    }

    @Override
    protected int getHigh(YAxisConverter converter, FontSizeConverter fontSizeConverter) {
        return getCenterY(converter) - calculateDojiWickHeight(fontSizeConverter);
    }

    @Override
    protected int getTop(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return DojiPaintableCandle.getDojiTop(this, yConverter, fontSizeConverter);
    }

    @Override
    protected int getBottom(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return DojiPaintableCandle.getDojiBottom(this, yConverter, fontSizeConverter);
    }

    @Override
    protected float getBorderRadiusFontSize() {
        return DojiPaintableCandle.DOJI_BORDER_RADIUS_FONT_SIZE;
    }

    private static int calculateDojiWickHeight(FontSizeConverter fontSizeConverter) {
        return fontSizeConverter.convertFontSizeToPixels(DOJI_CANDLE_WICK_FONT_SIZE);
    }
}
