/*
 * Fixed candle style for the fit-all chart. Wicks are always shown, rising candles are drawn
 * unfilled and falling ones filled, and each of the five colors can be replaced through its setter
 * while the take methods return the current value.
 */
package com.fenvetro.toschart.earnings.fitallchart.model;

import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;

import java.awt.Color;

public class DefaultCandleSettings implements CandleHlocSettings<ChartColor> {
    private ChartColor neutral = new ChartColor(Color.GRAY);
    private ChartColor upColor = new ChartColor(new Color(0x26, 0x84, 0x58));
    private ChartColor downColor = new ChartColor(new Color(0xC1, 0x2E, 0x2D));
    /**
     * The fill colors copy the up and down colors only once, when the object is built. A later
     * setUpColor or setDownColor leaves them unchanged, so a candle is recolored fully only by
     * also calling the matching fill setter.
     */
    private ChartColor fillUpColor = upColor;
    private ChartColor fillDownColor = downColor;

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
    public ChartColor takeNeutralColor() {
        return neutral;
    }

    public void setNeutral(ChartColor neutral) {
        this.neutral = neutral;
    }

    @Override
    public ChartColor takeFillUpColor() {
        return fillUpColor;
    }

    public void setFillUpColor(ChartColor fillUpColor) {
        this.fillUpColor = fillUpColor;
    }

    @Override
    public ChartColor takeFillDownColor() {
        return fillDownColor;
    }

    public void setFillDownColor(ChartColor fillDownColor) {
        this.fillDownColor = fillDownColor;
    }

    @Override
    public ChartColor takeUpColor() {
        return upColor;
    }

    public void setUpColor(ChartColor upColor) {
        this.upColor = upColor;
    }

    @Override
    public ChartColor takeDownColor() {
        return downColor;
    }

    public void setDownColor(ChartColor downColor) {
        this.downColor = downColor;
    }
    
}
