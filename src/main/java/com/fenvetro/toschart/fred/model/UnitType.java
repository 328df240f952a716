/*
 * Enumerates how raw values are transformed, each constant holding a label pattern for
 * String.format. Patterns containing %s embed the series' own unit name. The others ignore the
 * argument, because String.format drops extra arguments.
 */
package com.fenvetro.toschart.fred.model;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Specifies how raw data is transformed. Each value holds a label format that may include
 * the default unit name.
 */
public enum UnitType {
    /**
     * The pattern is just %s, so the label is the unit name unchanged.
     */
    @NonNls DEFAULT("%s"),
    /**
     * Example: with the unit name "Index" the label becomes "Change, Index".
     */
    CHANGE(LocalizerHook.getString_u("toschart.fred.model.UnitType.Change", "Change, %s")),
    CHANGE_FROM_YEAR(LocalizerHook.getString_u("toschart.fred.model.UnitType.ChangeFromYear", "Change from year ago, %s")),
    PERCENT(LocalizerHook.getString_u("toschart.fred.model.UnitType.Percent", "Percent change")),
    PERCENT_FROM_YEAR(LocalizerHook.getString_u("toschart.fred.model.UnitType.PercentFromYearAgo", "Percent change from year ago")),
    COMPOUNDED_ANNUAL_RATE(LocalizerHook.getString_u("toschart.fred.model.UnitType.CompoundedAnnualRate", "Compounded Annual Rate of Change")),
    CONTINUOUSLY_COMPOUNDED_RATE(LocalizerHook.getString_u("toschart.fred.model.UnitType.ContinuouslyCompoundedRate", "Continuously Compounded Rate of Change")),
    CONTINUOUSLY_COMPOUNDED_ANNUAL_RATE(LocalizerHook.getString_u("toschart.fred.model.UnitType.ContinuouslyCompoundedAnnualRate", "Continuously Compounded Annual Rate of Change")),
    INDEX(LocalizerHook.getString_u("toschart.fred.model.UnitType.Index", "Index (Scale value to 100 for chosen period)"));

    private final String format;
    UnitType(String format) {
        this.format = format;
    }

    public String getLabelText(@NotNull String defaultUnitName) {
        // A localized pattern with another format specifier or a lone % would make String.format
        // throw here.
        return String.format(format, defaultUnitName);
    }
}
