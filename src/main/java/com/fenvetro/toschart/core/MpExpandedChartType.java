/*
 * The expanded monkey-profile chart type: the constructor fixes its painting type, and
 * getColorSettings reads the palette for this type from the context's common style settings, so
 * the type itself holds no colours.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.model.MonkeyProfileTypePalette;

/**
 * @deprecated Obsolete type
 */
@Deprecated
public class MpExpandedChartType extends ChartType {
    public MpExpandedChartType() {
        setChartPaintingType(ChartPaintingType.EXPANDED_MONKEY_PROFILE);
    }

    @Override
    public MonkeyProfileTypePalette getColorSettings(ChartContext context) {
        return context.getCommonStyleSettings().getColorSettings().getMpExpandedTypeColors();
    }
}
