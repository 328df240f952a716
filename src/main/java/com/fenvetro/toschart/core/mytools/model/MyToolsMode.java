/*
 * Scopes for applying an item: one chart, a grid, or all grids. Each carries a localized tooltip
 * that is looked up once, when the enum class loads.
 */
package com.fenvetro.toschart.core.mytools.model;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum MyToolsMode {
    SINGLE_CHART(LocalizerHook.getString_u("toschart.core.mytools.model.MyToolsMode.ApplyToSingleChartTooltip", "Apply to chart")),
    GRID(LocalizerHook.getString_u("toschart.core.mytools.model.MyToolsMode.ApplyToGridTooltip", "Apply to grid")),
    ALL(LocalizerHook.getString_u("toschart.core.mytools.model.MyToolsMode.ApplyToAllGridsTooltip", "Apply to all grids"));
    private final String tooltip;

    MyToolsMode(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getTooltip() {
        return tooltip;
    }
}
