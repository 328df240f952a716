/*
 * Marks a chart as painted in candle style and returns the candle palette from the context's
 * colour settings.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.BarTypePalette;

@Deprecated
public class ChartTypeCANDLE extends ChartType {

    public ChartTypeCANDLE() {
        // Subclasses for candle trend and Heikin-Ashi call this first and then overwrite the
        // painting type in their own constructors.
        setChartPaintingType(ChartPaintingType.CANDLE);
    }

    @Override
    public BarTypePalette getColorSettings(ChartContext context) {
        return context.getCommonStyleSettings().getColorSettings().getCandleTypeColors();
    }
}
