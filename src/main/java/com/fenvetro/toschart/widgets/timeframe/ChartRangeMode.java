/*
 * Lists the three range modes. Each mode carries a localized display name, looked up once when the
 * enum is initialized and returned through getName.
 */
package com.fenvetro.toschart.widgets.timeframe;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Named;

enum ChartRangeMode implements Named {

    INTRADAY(LocalizerHook.getString_u("toschart.control.settingsdialog.timeframe.widgets.ChartRangeMode.Intraday", "Intraday")),
    DAILY(LocalizerHook.getString_u("toschart.control.settingsdialog.timeframe.widgets.ChartRangeMode.Daily", "Daily")),
    CUSTOM(LocalizerHook.getString_u("toschart.control.settingsdialog.timeframe.widgetsChartRangeMode.Custom", "Custom"));

    private final String name;

    ChartRangeMode(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
