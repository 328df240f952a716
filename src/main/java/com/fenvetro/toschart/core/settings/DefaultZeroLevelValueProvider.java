/*
 * Supplies the zero-level value by finding the bar at the configured zero-level time and reading a
 * value from the chart data there. When that bar's value is NaN, it takes the nearest bar that has
 * one. The base value uses the context's close anchor key, and other keys go through the same
 * lookup.
 */
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.base.ZeroLevelValueProvider;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.item.DoubleKey;

public class DefaultZeroLevelValueProvider implements ZeroLevelValueProvider {

	private final ChartContext context;

	public DefaultZeroLevelValueProvider(ChartContext context) {
		this.context = context;
	}

	@Override
	public double getBaseZeroLevelValue() {
		return getZeroLevelValue(context.getAnchorKeyProvider().getCloseAnchorKey());
	}

	@Override
	public double getZeroLevelValue(DoubleKey key) {
		// The index is taken again on every call, so a change to the zero-level time or to the
		// x-axis applies right away.
		int zeroLevelIndex = getZeroLevelIndex();
		ChartData chartData = context.getDataProvider().getChartData();
		return getNearestNotNaNValue(chartData, key, zeroLevelIndex);
	}

	private int getZeroLevelIndex() {
		int zeroLevelIndex = 0;
		long zeroLevelTime = context.getCommonStyleSettings().getZeroLevelTime();
		// A time of -1 means no zero level is set, and the first bar (index 0) is used; otherwise
		// the x-axis maps the time to a bar index.
		if (zeroLevelTime != -1) {
			zeroLevelIndex = context.getBaseModel().calculateXindex(zeroLevelTime);
		}
		return zeroLevelIndex;
	}

	// Searches outward from start, alternating left and right, for the first non-NaN value
	private static double getNearestNotNaNValue(ChartData chartData, DoubleKey valuesKey, int start) {
		// Start 5 probes 5, then 6, then 4, then 7, so at equal distance the left bar wins. Each
		// side stops once it leaves the data, and the other side keeps going.
		int descIndex = start;
		int ascIndex = start + 1;
		int dataAmount = chartData.size();
		double value = Double.NaN;
		while (descIndex >= 0 || ascIndex < dataAmount) {
			if (descIndex >= 0) {
				value = chartData.getItem(descIndex).getValue(valuesKey);
				if (!Double.isNaN(value)) {
					return value;
				} else {
					descIndex--;
				}
			}
			if (ascIndex < dataAmount) {
				value = chartData.getItem(ascIndex).getValue(valuesKey);
				if (!Double.isNaN(value)) {
					return value;
				} else {
					ascIndex++;
				}
			}
		}
		// This is reached only when every probed value was NaN, or when there was no data, in
		// which case NaN comes back.
		return value;
	}

}
