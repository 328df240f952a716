/*
 * Area chart type: binds the AREA painting type in its constructor and supplies no palette,
 * returning null from getColorSettings.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.BarTypePalette;

/**
 * Type of the current chart
 */
@Deprecated
public class ChartTypeAREA extends ChartType {
    public ChartTypeAREA() {
        this.setChartPaintingType(ChartPaintingType.AREA);
    }

    @Override
    public BarTypePalette getColorSettings(ChartContext context) {
        return null;
    }
}
