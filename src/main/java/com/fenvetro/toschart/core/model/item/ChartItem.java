/*
 * Read-only data point: a timestamp plus values looked up by typed keys.
 */
package com.fenvetro.toschart.core.model.item;

public interface ChartItem {
	public abstract long getTime();
    
    public abstract double getValue(DoubleKey key);

    public abstract <T> T getValue(ItemObjectKey<T> key);
}
