/*
 * Enumerates the frequencies a data series can be aggregated to, pairing each with a label and
 * with the FrequencyType it maps to. Each label comes from LocalizerHook.getString_u with a key
 * and an English text, resolved once when the enum class initializes. Several constants share one
 * FrequencyType: the seven weekly variants all map to WEEKLY and the two biweekly ones to
 * BIWEEKLY. So the frequency type alone cannot tell which weekday ends a period, and code that
 * needs the weekday must keep the constant itself.
 */
package com.fenvetro.toschart.fred.model;

import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * Frequency to aggregate by.
 */
public enum AggregationFrequency {
    /**
     * DEFAULT is the only constant without a frequency type, so callers of getFrequencyType must
     * handle a null result for it.
     */
    DEFAULT(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.Default", "Default"),
        null /* no frequency type */),
    WEEKLY_FRIDAY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.WeeklyFriday", "Weekly, Ending Friday"),
        FrequencyType.WEEKLY),
    WEEKLY_THURSDAY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.WeeklyThursday", "Weekly, Ending Thursday"),
        FrequencyType.WEEKLY),
    WEEKLY_WEDNESDAY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.WeeklyWednesday", "Weekly, Ending Wednesday"),
        FrequencyType.WEEKLY),
    WEEKLY_TUESDAY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.WeeklyTuesday", "Weekly, Ending Tuesday"),
        FrequencyType.WEEKLY),
    WEEKLY_MONDAY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.WeeklyMonday", "Weekly, Ending Monday"),
        FrequencyType.WEEKLY),
    WEEKLY_SUNDAY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.WeeklySunday", "Weekly, Ending Sunday"),
        FrequencyType.WEEKLY),
    WEEKLY_SATURDAY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.WeeklySaturday", "Weekly, Ending Saturday"),
        FrequencyType.WEEKLY),
    BIWEEKLY_WEDNESDAY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.BiweeklyWednesday", "Biweekly, Ending Wednesday"),
        FrequencyType.BIWEEKLY),
    BIWEEKLY_MONDAY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.BiweeklyMonday", "Biweekly, Ending Monday"),
        FrequencyType.BIWEEKLY),
    MONTHLY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.Monthly", "Monthly"), FrequencyType.MONTHLY),
    QUARTERLY(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.Quarterly", "Quarterly"),
        FrequencyType.QUARTERLY),
    SEMIANNUAL(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.Semiannual", "Semiannual"),
        FrequencyType.SEMIANNUAL),
    ANNUAL(LocalizerHook.getString_u("toschart.fred.model.AggregationFrequency.Annual", "Annual"), FrequencyType.ANNUAL);

    private final String labelText;
    /**
     * Null only for DEFAULT; constants that differ just in the period's ending weekday share the
     * same value.
     */
    private final FrequencyType correspondingFrequencyType;

    AggregationFrequency(String labelText, FrequencyType correspondingFrequencyType) {
        this.labelText = labelText;
        this.correspondingFrequencyType = correspondingFrequencyType;
    }

    public String getLabelText() {
        return labelText;
    }

    /**
     * @return the frequency type this aggregation corresponds to, or {@code null} for {@link #DEFAULT}
     */
    public FrequencyType getFrequencyType() {
        return correspondingFrequencyType;
    }
}
