/*
 * Holds candle drawing options on top of a bar palette: whether up and down candles are filled,
 * whether wicks are shown, and the up and down fill colors. Each fill color is stored twice, as
 * the editable CustomColor and as a ChartColor converted from it when it is set, so the take
 * methods return a cached conversion instead of converting on every call. Only the two color
 * setters write either pair of fields, and clone goes through them too, which keeps each
 * CustomColor and its ChartColor in step.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

public class CandleTypePalette extends BarTypePalette implements CandleHlocSettings<PaletteBasedColor> {

    private CustomColor fillUpColor;
    private CustomColor fillDownColor;

    private ChartColor fillUpChartColor;
    private ChartColor fillDownChartColor;

    private boolean fillUp;
    /**
     * Down candles are filled by default, while fillUp defaults to false, so up candles start
     * hollow.
     */
    private boolean fillDown = true;
    private boolean showWicks = true;

    {
        // Instance initializers run before any constructor body, so every palette starts with both
        // cached ChartColors converted from the uptick and downtick defaults rather than left
        // null.
        this.setFillUpColor(CustomColor.UPTICK_COLOR);
        this.setFillDownColor(CustomColor.DOWNTICK_COLOR);
    }

    public CustomColor getFillUpColor() {
        return fillUpColor;
    }

    public void setFillUpColor(CustomColor fillUpColor) {
        this.fillUpColor = fillUpColor;
        // Converting here is what keeps takeFillUpColor current; assigning fillUpColor any other
        // way would leave a stale ChartColor behind.
        this.fillUpChartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(fillUpColor);
    }

    public CustomColor getFillDownColor() {
        return fillDownColor;
    }

    public void setFillDownColor(CustomColor fillDownColor) {
        this.fillDownColor = fillDownColor;
        this.fillDownChartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(fillDownColor);
    }

    @Override
    public boolean isFillUp() {
        return fillUp;
    }

    public void setFillUp(boolean fillUp) {
        this.fillUp = fillUp;
    }

    @Override
    public boolean isFillDown() {
        return fillDown;
    }

    /**
     * Returns the conversion cached by setFillUpColor, not a fresh one, so it reflects the last
     * color passed to that setter.
     */
    @Override
    public ChartColor takeFillUpColor() {
        return fillUpChartColor;
    }

    @Override
    public ChartColor takeFillDownColor() {
        return fillDownChartColor;
    }

    public void setFillDown(boolean fillDown) {
        this.fillDown = fillDown;
    }

    @Override
    public boolean isShowWicks() {
        return showWicks;
    }

    public void setShowWicks(boolean showWicks) {
        this.showWicks = showWicks;
    }

    @Override
    public CandleTypePalette clone() {
        // The fill colors are replaced by new CustomColor instances passed through the setters, so
        // the clone holds its own color objects and its cached ChartColors are recomputed from
        // them.
        CandleTypePalette clone = (CandleTypePalette) super.clone();
        clone.setFillDownColor(new CustomColor(this.fillDownColor));
        clone.setFillUpColor(new CustomColor(this.fillUpColor));
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CandleTypePalette)) {
            return false;
        }
        // The superclass compares the bar palette fields; this method only adds the candle fields.
        if (!super.equals(o)) {
            return false;
        }

        CandleTypePalette that = (CandleTypePalette) o;

        if (fillDown != that.fillDown) {
            return false;
        }
        if (fillUp != that.fillUp) {
            return false;
        }
        if (showWicks != that.showWicks) {
            return false;
        }
        // Only the CustomColor fields are compared; the cached ChartColors are derived from them
        // and are not checked.
        if (fillDownColor != null ? !fillDownColor.equals(that.fillDownColor) : that.fillDownColor != null) {
            return false;
        }
        if (fillUpColor != null ? !fillUpColor.equals(that.fillUpColor) : that.fillUpColor != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashes the same fields equals compares, in the usual multiply-by-31 chain, so equal
        // palettes get equal hash codes.
        result = 31 * result + (fillUpColor != null ? fillUpColor.hashCode() : 0);
        result = 31 * result + (fillDownColor != null ? fillDownColor.hashCode() : 0);
        result = 31 * result + (fillUp ? 1 : 0);
        result = 31 * result + (fillDown ? 1 : 0);
        result = 31 * result + (showWicks ? 1 : 0);
        return result;
    }

}
