/*
 * Callback that examineAllCharts invokes once per chart with its group.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.core.Chart;

public interface ChartVisitor {
    void visitChart(Chart chart, ChartGroup chartGroup);
}
