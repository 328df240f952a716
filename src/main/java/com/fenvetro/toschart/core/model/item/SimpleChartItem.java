/*
 * Chart item that stores all keyed values in one HashMap, keyed by the key objects themselves and
 * compared by identity.
 */
package com.fenvetro.toschart.core.model.item;

import java.util.HashMap;
import java.util.Map;

public class SimpleChartItem implements ChartItem {

	private final long time;
	private final Map<Object, Object> values = new HashMap<>();

	public SimpleChartItem(long time) {
		this.time = time;
	}

    @Override
	public long getTime() {
		return time;
	}

    @Override
	public double getValue(DoubleKey key) {
		Object o = values.get(key);
		if (o == null) {
			// A missing double reads as NaN rather than zero.
			return Double.NaN;
		}
		return (Double) o;
	}

	public <T> void putValue(ItemObjectKey<T> dataKey, T value) {
		values.put(dataKey, value);
	}

	public void putValue(DoubleKey dataKey, double value) {
		values.put(dataKey, value);
	}

    @Override
	@SuppressWarnings("unchecked")
	public <T> T getValue(ItemObjectKey<T> key) {
		if (key == null) {
			return null;
		}
		Object result = values.get(key);
		if (result == null) {
			return null;
		}
		// This is checked only when assertions are enabled; the generic cast below is unchecked
		// under erasure.
		assert key.getClazz().isAssignableFrom(result.getClass());
		return (T) result;
	}

}
