// Stand-in for the thinkScript engine's register of studies that need a permission.
package com.fenvetro.tos.thinkscript.studies.limited;

import java.util.Set;
import java.util.TreeSet;

/**
 * The licensed studies: which need a permission, which the user has, and which are closed source. Nothing is
 * granted here; the host grants permissions.
 */
public class PermissionHolder {
    /** Studies that may be used only with a permission. */
    protected static final Set<String> PERMISSION_BASED_STUDIES = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /** Permission-based studies the user has a permission for. */
    protected static final Set<String> HAS_PERMISSION = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /** Studies whose source is not shown. */
    protected static final Set<String> CLOSED_SOURCE = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    static {
        for (String name : new String[] {"ProbabilityOfExpiringCone", "PPS", "SequenceCounter", "TTM_Squeeze", "TTM_Wave",
            "TTM_Trend", "TTM_ScalperAlert", "TTM_LRC", "MarketForecast", "MarketSentiment", "FW_MMG", "FW_SOAP",
            "FW_CCI_Advanced", "FW_CCI_Basic", "FW_DPO_MOBO", "FW_FisherTransformer", "FW_MOBO_Advanced", "FW_MOBO_Basic",
            "SwamiAccDist", "SwamiVolume", "SwamiConvolution", "SwamiLaguerreTrend", "SwamiRelativePerformance",
            "SwamiVolatility", "SwamiIntradayFisher", "SwamiIntradayImpulse", "SwamiIntradayVolume", "SwamiPredict",
            "SwamiSwingWave", "SwamiMarketMode", "PivotPoints", "PMC"})
        {
            PERMISSION_BASED_STUDIES.add(name);
        }
    }

    protected PermissionHolder() {
    }

    public static boolean isClosedSource(String studyName) {
        return studyName != null && CLOSED_SOURCE.contains(studyName);
    }

    /** Whether the study may be used: it needs no permission, or the user has it. */
    public static boolean hasPermission(String studyName) {
        return !PERMISSION_BASED_STUDIES.contains(studyName) || HAS_PERMISSION.contains(studyName);
    }

    /** The permission-based studies the user has no permission for. */
    public static Set<String> needsPermission() {
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        result.addAll(PERMISSION_BASED_STUDIES);
        result.removeAll(HAS_PERMISSION);
        return result;
    }
}
