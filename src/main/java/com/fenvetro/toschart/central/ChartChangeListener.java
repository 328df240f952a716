/*
 * Callbacks a chart component implements to receive change events, timeline data changes and
 * incremental data arrival.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.tos.thinkscript.runtime.Timeline;

public interface ChartChangeListener {

	public void postponeStateChaged(ChartChangeEvent change_event);

	public void stateChanged(ChartChangeEvent change_event);

	public void dataChanged(Timeline t, DataChangeEvent changeEvent);

	public void incrementalDataArrived();
}
