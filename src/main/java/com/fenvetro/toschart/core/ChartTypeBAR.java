/*
 * Marks a chart as painted in bar style and, given a chart context, returns the bar palette from
 * that context's common colour settings.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.BarTypePalette;

@Deprecated
public class ChartTypeBAR extends ChartType {

    public ChartTypeBAR() {
        setChartPaintingType(ChartPaintingType.BAR);
    }

    @Override
    public BarTypePalette getColorSettings(ChartContext context) {
        return context.getCommonStyleSettings().getColorSettings().getBarTypeColors();
    }

}
