/*
 * Holds the up, down and neutral colours of bar-type charts, each kept both as a CustomColor for
 * comparing, hashing and cloning and as a ChartColor converted from it for drawing. Each setter
 * updates its pair together, and the take methods hand out the converted colours.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.SimpleHlocSettings;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

public class BarTypePalette
    implements ChartTypePalette, SimpleHlocSettings<PaletteBasedColor>, Cloneable
{
    private static final Logging log = Logging.getLogging(BarTypePalette.class);

    /**
     * The three source colours; equals, hashCode and clone work only on these.
     */
    private CustomColor upColor;
    private CustomColor downColor;
    private CustomColor neutralColor;

    /**
     * Derived drawing colours, never set directly, only through the matching setter.
     */
    private ChartColor upChartColor;
    private ChartColor downChartColor;
    private ChartColor neutralChartColor;

    /**
     * Going through the setters fills the ChartColor fields too, so a new palette is ready to draw
     * at once.
     */
    public BarTypePalette() {
        setUpColor(CustomColor.UPTICK_COLOR);//default color
        setDownColor(CustomColor.DOWNTICK_COLOR);//default color
        setNeutralColor(CustomColor.NEUTRAL_TICK_COLOR);//default color
    }

    public CustomColor getUpColor() {
        return upColor;
    }

    public void setUpColor(CustomColor upColor) {
        this.upColor = upColor;
        // Converting on every set keeps takeUpColor in step with getUpColor; the down and neutral
        // setters follow the same rule.
        this.upChartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(upColor);
    }

    public CustomColor getDownColor() {
        return downColor;
    }

    public void setDownColor(CustomColor downColor) {
        this.downColor = downColor;
        this.downChartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(downColor);
    }

    public CustomColor getNeutralColor() {
        return neutralColor;
    }

    public void setNeutralColor(CustomColor neutralColor) {
        this.neutralColor = neutralColor;
        this.neutralChartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(neutralColor);
    }

    @Override
    public BarTypePalette clone() {
        BarTypePalette clone = null;
        try {
            clone = (BarTypePalette) super.clone();
            // Each colour is replaced with a new CustomColor built from this one, so the clone
            // holds its own instances and re-converts its ChartColor fields through the setters.
            clone.setDownColor(new CustomColor(this.downColor));// todo: may use clone();
            clone.setNeutralColor(new CustomColor(this.neutralColor));// todo: may use clone();
            clone.setUpColor(new CustomColor(this.upColor));// todo: may use clone();
        } catch (CloneNotSupportedException e) {
            // On failure the error is logged and null is returned.
            log.error(e.getMessage(), e);
        }
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BarTypePalette)) return false;

        final BarTypePalette that = (BarTypePalette) o;

        // Each colour is compared null-safely, so two palettes with the same null colour still
        // count as equal.
        if (downColor != null ? !downColor.equals(that.downColor) : that.downColor != null)
            return false;
        if (neutralColor != null ? !neutralColor.equals(that.neutralColor) : that.neutralColor != null)
            return false;
        if (upColor != null ? !upColor.equals(that.upColor) : that.upColor != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the three colours with factor 31, a null one counting as 0, in the same fields
        // equals checks.
        int result = upColor != null ? upColor.hashCode() : 0;
        result = 31 * result + (downColor != null ? downColor.hashCode() : 0);
        result = 31 * result + (neutralColor != null ? neutralColor.hashCode() : 0);
        return result;
    }

    /**
     * Returns the cached converted colour, with no conversion at draw time.
     */
    @Override
    public ChartColor takeUpColor() {
        return upChartColor;
    }

    @Override
    public ChartColor takeDownColor() {
        return downChartColor;
    }

    @Override
    public ChartColor takeNeutralColor() {
        return neutralChartColor;
    }
}
