/*
 * Presents the chart's common style settings to the thinkScript mixin as read-only flags. Each
 * getter reads the context's current settings on every call and keeps no copy, so a settings
 * change is seen on the next call.
 */
package com.fenvetro.toschart.core.thinkscript;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.thinkscript.ThinkscriptMixinModel;

public class ThinkscriptSettings implements ThinkscriptMixinModel {
    private final ChartContext context;

    public ThinkscriptSettings(ChartContext context) {
        this.context = context;
    }

    @Override
    public boolean isHighlightingEnabled() {
        return context.getCommonStyleSettings().isHighlightStudies();
    }

    @Override
    public boolean isStudiesEnabled() {
        return context.getCommonStyleSettings().isShowStudies();
    }

    @Override
    public boolean isFitStudies() {
        // The fit-studies flag comes from the fit-studies-to-screen setting.
        return context.getCommonStyleSettings().isFitStudiesToScreen();
    }

    @Override
    public boolean isFitStudyMarkers() {
        // Study markers map to the fit-arrows-to-screen setting.
        return context.getCommonStyleSettings().isFitArrowsToScreen();
    }

    @Override
    public boolean isFitHighLow() {
        // The high-low flag is read from the autoscale fit-to-high-low setting.
        return context.getCommonStyleSettings().isAutoScaleFitToHighLowEnabled();
    }

    @Override
    public boolean isPercentageView() {
        return context.getCommonStyleSettings().isPercentageView();
    }
}
