package com.fenvetro.toschart.databox.regular.studies;

import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.databox.regular.StudiesDataBoxUtil;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;

import java.util.Collection;

/**
 * Util associated with ThinkScript-specific details of Data Box implementation.
 */
public class ThinkScriptDataBoxUtil {

    private ThinkScriptDataBoxUtil() {}

    /**
     * Plots painted with the boolean strategy are shown through formatBoolean. NaN always goes to
     * the generic formatter, even for boolean plots.
     */
    public static String formatValue(double val, ThinkscriptPlotModel plot, ChartFormatter formatter) {
        if (plot.getPaintingSettings().isBooleanPaintingStrategy() && !Double.isNaN(val)) {
            return formatter.formatBoolean(val);
        } else {
            return StudiesDataBoxUtil.formatValue(val, formatter);
        }
    }

    /**
     * Searches for any visible plot in collection.
     * @param plots plots with script data inside
     * @param commonChartData data about symbol
     * @return true if there is at least one plot that is not hidden
     */
    public static boolean containsVisiblePlots(Collection<ThinkscriptPlotModel> plots, CommonChartData commonChartData) {
        // The loop stops at the first visible plot. An empty collection returns false.
        for (ThinkscriptPlotModel plot : plots) {
            if (!ThinkscriptPlotRuntimeUtil.isHidden(plot, commonChartData)) {
                return true;
            }
        }
        return false; // all plots hidden
    }
}
