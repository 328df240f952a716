/*
 * Chart type that reuses MpExpandedChartType but switches to the MONKEY_PROFILE painting type and
 * takes its palette from the common style's monkey-profile colors.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.MonkeyBarsTypePalette;

public class MonkeyProfileChartType extends MpExpandedChartType {
    public MonkeyProfileChartType() {
        setChartPaintingType(ChartPaintingType.MONKEY_PROFILE);
    }

    @Override
    public MonkeyBarsTypePalette getColorSettings(ChartContext context) {
        return context.getCommonStyleSettings().getColorSettings().getMonkeyProfileTypeColors();
    }
}
