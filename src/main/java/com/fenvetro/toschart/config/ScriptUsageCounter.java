/*
 * Counts how many strategies or compiled studies on charts other than the given one use the same
 * script. ChartGroupManager walks every chart through StudyCountChartVisitor, which adds matches
 * to a shared MutableInteger. Strategy scripts are matched against each chart's strategies and
 * study scripts against its CompiledStudy instances; any other script type counts as zero.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.facade.ChartGroup;
import com.fenvetro.toschart.facade.ChartGroupManager;
import com.fenvetro.toschart.facade.ChartVisitor;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.util.MutableInteger;

/*
*  Helps to count how many times particular script used in the whole charts
*/
public class ScriptUsageCounter {
    private ScriptUsageCounter() {}

    public static int countUsages(Chart currentChart, ScriptEssence essence) {
        // Mutable so the visitor can add to it across all chart visits before the total is read.
        MutableInteger count = new MutableInteger(0);
        ChartGroupManager.getInstance().examineAllCharts(new StudyCountChartVisitor(currentChart, essence, count));
        return count.intValue();
    }

    private static class StudyCountChartVisitor implements ChartVisitor {
        private final Chart currentChart;
        private final ScriptEssence essence;
        private final MutableInteger count;

        StudyCountChartVisitor(Chart currentChart, ScriptEssence essence, MutableInteger count) {
            this.currentChart = currentChart;
            this.essence = essence;
            this.count = count;
        }

        @Override
        public void visitChart(Chart chart, ChartGroup parentGroup) {
            // Identity comparison, so only the very chart passed in is skipped.
            if (currentChart == chart) {
                return;
            }
            // The type is stored as an enum ordinal; for example, a STRATEGY essence matched by
            // two strategies on each of three other charts gives 6.
            int scriptType = essence.getScriptType();
            if (scriptType == ScriptType.STRATEGY.ordinal()) {
                chart.takeStrategies().stream().
                    filter(strategy -> strategy.getEssence().isSame(essence)).
                    forEach(strategy -> count.increment());
                return;
            }
            if (scriptType != ScriptType.STUDY.ordinal()) {
                return;
            }
            for (ChartingScript study : chart.takeStudies()) {
                // Only CompiledStudy instances are compared; other studies on the chart are never
                // counted.
                if (!(study instanceof CompiledStudy)) {
                    continue;
                }
                CompiledStudy s = (CompiledStudy) study;
                if (s.getEssence().isSame(essence)) {
                    count.increment();
                }
            }
        }
    }
}
