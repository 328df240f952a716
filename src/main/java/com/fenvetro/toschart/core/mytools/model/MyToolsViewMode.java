/*
 * Display settings for the tool items, each exposing a localized label through Named.getName that
 * is looked up once at class load. MyToolsModel starts in OFF and fires VIEW_MODE_CHANGED when
 * this changes.
 */
package com.fenvetro.toschart.core.mytools.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Named;

public enum MyToolsViewMode implements Named {

    OFF(LocalizerHook.getString_u("toschart.core.mytools.model.MyToolsViewMode.Off", "Off")),
    ON_EACH_CHART(LocalizerHook.getString_u("toschart.core.mytools.model.MyToolsViewMode.OnEachChart", "On each chart")),
    SINGLE_PANEL(LocalizerHook.getString_u("toschart.core.mytools.model.MyToolsViewMode.SinglePanel", "Single panel"));

    private final String name;

    MyToolsViewMode(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
