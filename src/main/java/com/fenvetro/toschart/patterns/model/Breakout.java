/*
 * Breakout states whose display labels come from the localizer by key, with the English word as
 * fallback. Lookup runs once, when the enum is initialized, and getName returns the stored label.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Named;

/**
 * Breakout model
 */
public enum Breakout implements Named {
    COMPLETE(LocalizerHook.getString_u("toschart.patterns.model.Breakout.Complete", "Complete")),
    EMERGING(LocalizerHook.getString_u("toschart.patterns.model.Breakout.Emerging", "Emerging")),
    BOTH(LocalizerHook.getString_u("toschart.patterns.model.Breakout.Both", "Both"));

    private final String name;

    Breakout(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
