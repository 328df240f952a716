/*
 * Marks a chart as painted in line style and returns the line palette from the context's common
 * colour settings.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.BarTypePalette;
import com.fenvetro.toschart.model.IRegulator;

@Deprecated
public class ChartTypeLINE extends ChartType {

    public ChartTypeLINE() {
        // Passes null so that both constructors set the LINE painting type in one place.
        this(null);
    }

    public ChartTypeLINE(IRegulator lineTypeRegulator) {
        setChartPaintingType(ChartPaintingType.LINE);
    }

    @Override
    public BarTypePalette getColorSettings(ChartContext context) {
        return context.getCommonStyleSettings().getColorSettings().getLineTypeColors();
    }
}
