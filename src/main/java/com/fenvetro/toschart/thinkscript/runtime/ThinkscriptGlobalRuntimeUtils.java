/*
 * Tells whether the chart's main symbol plot is hidden by thinkscript, by reading a shared set of
 * hiding studies from common chart data.
 */
package com.fenvetro.toschart.thinkscript.runtime;

import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptDynamicKeys;

import java.util.Set;

public class ThinkscriptGlobalRuntimeUtils {

    private ThinkscriptGlobalRuntimeUtils() {
    }

    public static boolean isSymbolPlotHiddenFromThinkscript(CommonChartData commonChartData) {
        Set<String> hidingStudies = commonChartData.getCommonValue(ThinkscriptDynamicKeys.SYMBOL_HIDING);
        // Hidden as soon as the set holds at least one study; a missing or empty set means shown.
        return hidingStudies != null && !hidingStudies.isEmpty();
    }
}
