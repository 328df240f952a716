/*
 * Models a doji candle. Its low, middle and high are fixed values that the y converter maps to
 * pixels. Its body is a thin bar of fixed, font-scaled height centered on the middle value,
 * replacing the base candle's range-centered body. The static getDojiTop and getDojiBottom helpers
 * accept any PaintableCandle. They place the body around that candle's own getCenterY, so another
 * candle type can reuse the same thin-body placement.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;

final class DojiPaintableCandle extends PaintableCandle {
    /**
     * Full body height in font-size units. Half of it is converted to pixels once and applied on
     * each side of the center.
     */
    private static final float DOJI_BODY_HEIGHT_FONT_SIZE = 0.3f;
    /**
     * Replaces the base candle's 0.3 corner radius with a smaller one suited to the thin body. It
     * is package-visible, unlike the body height.
     */
    static final float DOJI_BORDER_RADIUS_FONT_SIZE = 0.1f;

    private final double low;
    private final double middle;
    private final double high;

    DojiPaintableCandle(int index, double low, double middle, double high) {
        super(index);
        this.low = low;
        this.middle = middle;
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
        return getDojiTop(this, yConverter, fontSizeConverter);
    }

    @Override
    protected int getBottom(YAxisConverter yConverter, FontSizeConverter fontSizeConverter) {
        return getDojiBottom(this, yConverter, fontSizeConverter);
    }

    @Override
    protected int getCenterY(YAxisConverter yConverter) {
        return yConverter.valueToPixel(middle);
    }

    @Override
    protected float getBorderRadiusFontSize() {
        return DOJI_BORDER_RADIUS_FONT_SIZE;
    }

    static int getDojiTop(PaintableCandle dojiPaintableCandle,
                                  YAxisConverter yConverter,
                                  FontSizeConverter fontSizeConverter)
    {
        // Example: with a center of 100 px and a half body of 2 px, top is 98 and bottom is 102.
        // The rounded half is used on both sides, so the body height is always even.
        return dojiPaintableCandle.getCenterY(yConverter) - calculateHalfDojiBody(fontSizeConverter);
    }

    static int getDojiBottom(PaintableCandle dojiPaintableCandle,
                                     YAxisConverter yConverter,
                                     FontSizeConverter fontSizeConverter)
    {
        return dojiPaintableCandle.getCenterY(yConverter) + calculateHalfDojiBody(fontSizeConverter);
    }

    /**
     * The result is rounded by the font-size converter before doubling, which can make the body
     * slightly taller or shorter than 0.3 units.
     */
    private static int calculateHalfDojiBody(FontSizeConverter fontSizeConverter) {
        return fontSizeConverter.convertFontSizeToPixels(DOJI_BODY_HEIGHT_FONT_SIZE * 0.5f);
    }
}
