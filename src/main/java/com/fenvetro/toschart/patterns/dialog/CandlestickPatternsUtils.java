/*
 * Tells whether a chart indicator is a candlestick pattern study: only script-based indicators
 * qualify, and their script id must pass the caller's user-pattern check or appear among the
 * built-in candlestick patterns.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;

import java.util.function.Predicate;

public class CandlestickPatternsUtils {
    private CandlestickPatternsUtils() {}

    public static boolean isCandlestick(Indicator indicator, Predicate<String> userCandlestickChecker) {
        if (!(indicator instanceof ThinkscriptBasedIndicator)) {
            return false;
        }

        ThinkscriptBasedIndicator thinkscript = (ThinkscriptBasedIndicator) indicator;
        String id = thinkscript.getScriptId();
        // The user check always runs first, even for built-in ids.
        boolean userPattern = userCandlestickChecker.test(id);
        return userPattern || StudiesGroups.getSortedCandlestickPatterns().contains(id);
    }

}
