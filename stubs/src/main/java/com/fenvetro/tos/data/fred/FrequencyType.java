// Stand-in for the platform's FRED series observation frequency.
package com.fenvetro.tos.data.fred;

import com.fenvetro.tos.localizer.LocalizerHook;

/**
 * How often a FRED economic series is observed.
 */
public enum FrequencyType {
    DAILY(LocalizerHook.getString_u("tos.data.fred.FrequencyType.Daily", "Daily")),
    WEEKLY(LocalizerHook.getString_u("tos.data.fred.FrequencyType.Weekly", "Weekly")),
    BIWEEKLY(LocalizerHook.getString_u("tos.data.fred.FrequencyType.Biweekly", "Biweekly")),
    MONTHLY(LocalizerHook.getString_u("tos.data.fred.FrequencyType.Monthly", "Monthly")),
    QUARTERLY(LocalizerHook.getString_u("tos.data.fred.FrequencyType.Quarterly", "Quarterly")),
    SEMIANNUAL(LocalizerHook.getString_u("tos.data.fred.FrequencyType.Semiannual", "Semiannual")),
    ANNUAL(LocalizerHook.getString_u("tos.data.fred.FrequencyType.Annual", "Annual")),
    FIVEYEAR(LocalizerHook.getString_u("tos.data.fred.FrequencyType.FiveYear", "5 Year"));

    private final String friendlyName;

    FrequencyType(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /** Name shown to users, e.g. "Monthly". */
    public String getFriendlyName() {
        return friendlyName;
    }
}
