/*
 * Holds fixed candle and bar settings built from three colors: wicks are shown, down candles are
 * filled and up candles are not.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;
import com.fenvetro.toschart.regular.model.hloc.SimpleHlocSettings;

public class ComparisonHlocSettings
    implements SimpleHlocSettings<PaletteBasedColor>, CandleHlocSettings<PaletteBasedColor> {

    /**
     * Fixed at construction; the fill getters reuse upColor and downColor rather than separate
     * fill colors.
     */
    private final PaletteBasedColor upColor;
    private final PaletteBasedColor downColor;
    private final PaletteBasedColor neutralColor;

    public ComparisonHlocSettings(
        PaletteBasedColor upColor,
        PaletteBasedColor downColor,
        PaletteBasedColor neutralColor
    ) {
        this.upColor = upColor;
        this.downColor = downColor;
        this.neutralColor = neutralColor;
    }

    @Override
    public PaletteBasedColor takeUpColor() {
        return upColor;
    }

    @Override
    public PaletteBasedColor takeDownColor() {
        return downColor;
    }

    /**
     * These three flags are constants, so every instance draws wicks, leaves up candles unfilled
     * and fills down candles.
     */
    @Override
    public boolean isShowWicks() {
        return true;
    }

    @Override
    public boolean isFillUp() {
        return false;
    }

    @Override
    public boolean isFillDown() {
        return true;
    }

    @Override
    public PaletteBasedColor takeNeutralColor() {
        return neutralColor;
    }

    @Override
    public PaletteBasedColor takeFillUpColor() {
        return upColor;
    }

    @Override
    public PaletteBasedColor takeFillDownColor() {
        return downColor;
    }

}
