/*
 * Holds the single colour of area-type charts in two forms: the CustomColor that is compared,
 * hashed and cloned, and a ChartColor converted from it for drawing. Every change goes through
 * setAreaTypeColor, which keeps both in step, and takeColor hands out the converted form.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.AreaHlocSettings;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

public class AreaTypePalette
    implements ChartTypePalette, AreaHlocSettings<PaletteBasedColor>, Cloneable
{
    private static final Logging log = Logging.getLogging(AreaTypePalette.class);

    private CustomColor areaTypeColor;
    private ChartColor areaColor;

    public AreaTypePalette() {
        setAreaTypeColor(CustomColor.SYMBOL_DEFAULT_COLOR);//default color
    }

    public CustomColor getAreaTypeColor() {
        return areaTypeColor;
    }

    public void setAreaTypeColor(CustomColor areaTypeColor) {
        this.areaTypeColor = areaTypeColor;
        // Converting here keeps areaColor matching areaTypeColor; setting the field alone would
        // leave takeColor returning the old colour.
        this.areaColor = ThinkscriptUiIntegrationUtil.convertToChartColor(areaTypeColor);
    }

    @Override
    public AreaTypePalette clone() {
        AreaTypePalette clone = null;
        try {
            clone = (AreaTypePalette) super.clone();
            // super.clone shares the colour fields, so the clone is given a new CustomColor built
            // from this one, and the setter converts its own ChartColor.
            clone.setAreaTypeColor(new CustomColor(this.areaTypeColor));// todo: may use clone();
        } catch (CloneNotSupportedException e) {
            // If cloning fails the error is logged and null is returned.
            log.error(e.getMessage(), e);
        }
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AreaTypePalette)) return false;

        final AreaTypePalette that = (AreaTypePalette) o;

        // Only areaTypeColor is compared, since areaColor is always derived from it by the setter.
        if (areaTypeColor != null ? !areaTypeColor.equals(that.areaTypeColor) : that.areaTypeColor != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return areaTypeColor != null ? areaTypeColor.hashCode() : 0;
    }

    @Override
    public ChartColor takeColor() {
        return areaColor;
    }
}
