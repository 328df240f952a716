package com.fenvetro.toschart.model;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * How the chart shows alerts. Each title is localized once, when the enum is loaded.
 */
public enum AlertShowType {
    /**
     * No alerts are shown.
     */
    DO_NOT_SHOW(LocalizerHook.getString_u("toschart.model.AlertShowType.DoNotShow", "Do not show")),
    /**
     * Alerts are shown as arrows only.
     */
    SHOW_ARROW_ONLY(LocalizerHook.getString_u("toschart.model.AlertShowType.ShowArrowOnly", "Show arrow only")),
    /**
     * Alerts are shown in full.
     */
    SHOW(LocalizerHook.getString_u("toschart.model.AlertShowType.Show", "Show"));

    private final String title;

    AlertShowType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return title;
    }
}
