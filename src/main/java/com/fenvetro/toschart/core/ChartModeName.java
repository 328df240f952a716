/*
 * Enumerates the four chart modes, each pairing a localized display text with a fixed hint name;
 * toString returns the display text, so a constant shows as that text wherever it is turned into a
 * string.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

public enum ChartModeName {
    REGULAR(Constants.REGULAR_MODE, "Chart-Types"),
    MONKEY_BARS(Constants.MONKEY_BARS_MODE, "monkeybars"),
    MONKEY_BARS_EXPANDED(Constants.MONKEY_BARS_EXPANDED_MODE, "monkeybarsexpanded"),
    SEASONALITY(Constants.SEASONALITY_MODE, "seasonality");

    private final String text;
    /**
     * Kept verbatim and never localized, unlike text.
     */
    private final String hintName;

    /**
     * Enum constants are created before the enum's own static fields, so their arguments cannot
     * read such fields; this nested holder is initialized on first access, which gives the
     * constants their localized strings in time.
     */
    private static class Constants {
        static final String REGULAR_MODE = LocalizerHook.getString_u("toschart.core.ChartModeName.RegularMode", "Standard");
        static final String MONKEY_BARS_MODE = LocalizerHook.getString_u("toschart.core.ChartModeName.MonkeyBarsMode", "Monkey Bars");
        static final String MONKEY_BARS_EXPANDED_MODE = LocalizerHook.getString_u("toschart.core.ChartModeName.MonkeyBarsExpandedMode", "Monkey Bars Expanded");
        static final String SEASONALITY_MODE = LocalizerHook.getString_u("toschart.core.ChartModeName.SeasonalityMode", "Seasonality");
    }

    ChartModeName(String text, @NonNls String hintName) {
        this.text = text;
        this.hintName = hintName;
    }

    public String getText() {
        return text;
    }

    public String getHintName() {
        return hintName;
    }

    @Override
    public String toString() {
        return text;
    }
}
