/*
 * Decides extended-hours highlighting from the chart context's style settings, reading them afresh
 * on every call.
 */
package com.fenvetro.toschart.highlighting.model;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.StyleSettingsHelper;

public class HighLightningSettings implements HighlightingMixinModel {

    private final ChartContext context;

    public HighLightningSettings(ChartContext context) {
        this.context = context;
    }

    @Override
    public boolean isHighlightExtendedHours() {
        // True only when highlighting is switched on and the chart is not limited to trading
        // hours.
        return StyleSettingsHelper.isHighlightExtendedHours(context) && !StyleSettingsHelper.isTradingHoursOnly(context);
    }
}
