/*
 * Mutable palette for seasonality charts: current-year and average colors, the SeasonalityStyle,
 * and two highlight flags. Defaults are COLOR_1, COLOR_5, AVERAGE and both flags off. clone gives
 * a copy with new color objects, and equals and hashCode cover all five fields so palettes can be
 * compared after edits.
 */
package com.fenvetro.toschart.core.seasonality;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.model.ChartTypePalette;

public class SeasonalityPallete implements ChartTypePalette, Cloneable {
    private static final Logging log = Logging.getLogging(SeasonalityPallete.class);

    private CustomColor currentYearColor = CustomColor.COLOR_1;
    private CustomColor averageColor = CustomColor.COLOR_5;
    private SeasonalityStyle style = SeasonalityStyle.AVERAGE;
    private boolean highlightSeasons;
    private boolean highlightEarnings;

    public CustomColor getAverageColor() {
        return averageColor;
    }

    public void setAverageColor(CustomColor averageColor) {
        this.averageColor = averageColor;
    }

    public CustomColor getCurrentYearColor() {
        return currentYearColor;
    }

    public void setCurrentYearColor(CustomColor currentYearColor) {
        this.currentYearColor = currentYearColor;
    }

    public SeasonalityStyle getStyle() {
        return style;
    }

    public void setStyle(SeasonalityStyle style) {
        this.style = style;
    }

    public boolean isHighlightSeasons() {
        return highlightSeasons;
    }

    public void setHighlightSeasons(boolean highlightSeasons) {
        this.highlightSeasons = highlightSeasons;
    }

    public boolean isHighlightEarnings() {
        return highlightEarnings;
    }

    public void setHighlightEarnings(boolean highlightEarnings) {
        this.highlightEarnings = highlightEarnings;
    }

    /**
     * super.clone already copies every field, including highlightEarnings. The color lines swap in
     * new CustomColor instances built from the originals, so the copy does not share color
     * objects. The style and highlightSeasons lines repeat values that are already copied.
     */
    @Override
    public SeasonalityPallete clone() {
        SeasonalityPallete clone = null;
        try {
            clone = (SeasonalityPallete) super.clone();
            clone.averageColor = new CustomColor(averageColor);
            clone.currentYearColor = new CustomColor(currentYearColor);
            clone.style = style;
            clone.setHighlightSeasons(highlightSeasons);
        } catch (CloneNotSupportedException e) {
            log.error(e.getMessage(), e);
        }
        return clone;
    }

    /**
     * Uses instanceof, so subclass instances can match. Colors are compared null-safely, and style
     * by identity since it is an enum.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof SeasonalityPallete)) return false;

        SeasonalityPallete that = (SeasonalityPallete) object;

        if (averageColor != null ? !averageColor.equals(that.averageColor) : that.averageColor != null) return false;
        if (currentYearColor != null ? !currentYearColor.equals(that.currentYearColor) : that.currentYearColor != null)
            return false;
        if (style != that.style) return false;
        if (highlightSeasons != that.highlightSeasons) return false;
        if (highlightEarnings != that.highlightEarnings) return false;

        return true;
    }

    /**
     * Folds in the same five fields that equals checks, so equal palettes hash the same.
     */
    @Override
    public int hashCode() {
        int result = (highlightSeasons ? 1 : 0);
        result = 31 * result + (highlightEarnings ? 1 : 0);
        result = 31 * result + (currentYearColor != null ? currentYearColor.hashCode() : 0);
        result = 31 * result + (averageColor != null ? averageColor.hashCode() : 0);
        result = 31 * result + (style != null ? style.hashCode() : 0);
        return result;
    }
}
