package com.fenvetro.toschart.control.tickcounter.model;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Where the tick counter sits on the chart: at its top or bottom right corner.
 */
public enum TickCounterAlignment {
    TOP(LocalizerHook.getString_u("toschart.control.tickcounter.model.TickCounterAlignment.Top", "Top")),
    BOTTOM(LocalizerHook.getString_u("toschart.control.tickcounter.model.TickCounterAlignment.Bottom", "Bottom"));

    private final String name;

    TickCounterAlignment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the localized label, so Swing combo boxes show it directly.
     */
    @Override
    public String toString() {
        return name;
    }
}
