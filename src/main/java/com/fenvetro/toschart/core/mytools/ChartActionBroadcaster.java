/*
 * Broadcaster bound to one chart: single-chart mode targets that chart instead of the active
 * chart, and other modes fall through to the group-wide lookup.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.mytools.model.MyToolsMode;

import java.util.Collection;
import java.util.Collections;

public class ChartActionBroadcaster extends DefaultActionBroadcaster {

	private final Chart sourceChart;

	public ChartActionBroadcaster(Chart sourceChart) {
		this.sourceChart = sourceChart;
	}

	@Override
	protected Collection<Chart> getChartsToBroadcast(MyToolsMode mode) {
		// In case of charts 'single chart' = 'source chart'
		return mode == MyToolsMode.SINGLE_CHART ? Collections.singletonList(sourceChart) : super.getChartsToBroadcast(mode);
	}
}
