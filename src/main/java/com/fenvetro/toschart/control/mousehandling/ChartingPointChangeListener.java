/*
 * Callback that receives CrossPointData's new charting point after it changes.
 */
package com.fenvetro.toschart.control.mousehandling;

import com.fenvetro.toschart.model.ChartingPoint;

public interface ChartingPointChangeListener {
    void onChartingPointChange(ChartingPoint chartingPoint);
}
