/*
 * Lists the tick counter display modes, each carrying a label localized once at enum
 * initialization, with an English fallback when no translation exists.
 */
package com.fenvetro.toschart.control.tickcounter.model;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum TickCounterType {
    DETAILED        (LocalizerHook.getString_u("toschart.control.tickcounter.model.TickCounterType.Detailed", "Detailed")),
    COUNT_UP        (LocalizerHook.getString_u("toschart.control.tickcounter.model.TickCounterType.CountUp", "Count up")),
    COUNT_DOWN      (LocalizerHook.getString_u("toschart.control.tickcounter.model.TickCounterType.CountDown", "Count down")),
    OFF             (LocalizerHook.getString_u("toschart.control.tickcounter.model.TickCounterType.Off", "Off"));

    /**
     * The localized label, distinct from the constant's name(); TickCounterPopup matches its menu
     * items against this text.
     */
    private final String name;

    TickCounterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returning the label lets components that render values through toString show the
        // localized text.
        return name;
    }
}
