/*
 * Lists the three pattern directions, each with a display name from LocalizerHook looked up by key
 * with English text. BOTH serves as the accept-any value when the parameter classes match
 * patterns.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.Named;

public enum Direction implements Named {
    BULLISH(LocalizerHook.getString_u("toschart.patterns.model.Direction.Bullish", "Bullish")),
    BEARISH(LocalizerHook.getString_u("toschart.patterns.model.Direction.Bearish", "Bearish")),
    BOTH(LocalizerHook.getString_u("toschart.patterns.model.Direction.Both", "Both"));

    private final String name;

    private Direction(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
