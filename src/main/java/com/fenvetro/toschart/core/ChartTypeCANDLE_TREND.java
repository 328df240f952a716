/*
 * Candle variant whose painting type is CANDLE_TREND and whose colours come from the candle-trend
 * palette in the context's settings.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.BarTypePalette;

@Deprecated
public class ChartTypeCANDLE_TREND extends ChartTypeCANDLE{

    public ChartTypeCANDLE_TREND() {
        // The parent constructor has already set CANDLE, so this call overwrites it and the final
        // painting type is CANDLE_TREND.
        setChartPaintingType(ChartPaintingType.CANDLE_TREND);
    }

    @Override
    public BarTypePalette getColorSettings(ChartContext context) {
        return context.getCommonStyleSettings().getColorSettings().getCandleTrendTypeColors();
    }

}
