/*
 * Seasonality display styles: yearly lines, their average, or both. Each constant keeps display
 * text from LocalizerHook for its key, with the English label passed alongside.
 */
package com.fenvetro.toschart.core.seasonality;

import com.fenvetro.tos.localizer.LocalizerHook;

public enum SeasonalityStyle {
    REGULAR(LocalizerHook.getString_u("toschart.core.seasonality.SeasonalityStyle.Yearly", "Yearly")),
    AVERAGE(LocalizerHook.getString_u("toschart.core.seasonality.SeasonalityStyle.Average", "Average")),
    REG_AVG(LocalizerHook.getString_u("toschart.core.seasonality.SeasonalityStyle.YearlyAverage", "Yearly + Average"));

    private final String text;

    SeasonalityStyle(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
