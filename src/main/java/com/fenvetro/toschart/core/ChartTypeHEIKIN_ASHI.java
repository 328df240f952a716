/*
 * Candle variant whose painting type is HEIKIN_ASHI and whose colours come from the Heikin-Ashi
 * palette in the context's settings.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.BarTypePalette;

@Deprecated
public class ChartTypeHEIKIN_ASHI extends ChartTypeCANDLE {

    public ChartTypeHEIKIN_ASHI() {
        // The parent constructor has already set CANDLE; this call replaces it with HEIKIN_ASHI.
        setChartPaintingType(ChartPaintingType.HEIKIN_ASHI);
    }

    @Override
    public BarTypePalette getColorSettings(ChartContext context) {
        return context.getCommonStyleSettings().getColorSettings().getHeikinAshiTypeColors();
    }

}
