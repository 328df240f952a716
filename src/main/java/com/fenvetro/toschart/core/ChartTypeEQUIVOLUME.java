/*
 * Marks a chart as painted in equivolume style and returns the equivolume palette, a different
 * type from the bar-type palettes the other chart types return.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.EquiVolumeTypePalette;

@Deprecated
public class ChartTypeEQUIVOLUME extends ChartType {

    public ChartTypeEQUIVOLUME() {
        setChartPaintingType(ChartPaintingType.EQUIVOLUME);
    }

    @Override
    public EquiVolumeTypePalette getColorSettings(ChartContext context) {
        return context.getCommonStyleSettings().getColorSettings().getEquiVolumePalette();
    }
}
