package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;

/**
 * Contains utility methods to work with boolean logic and treat indicators according to it.
 * If indicator value treated as false (== 0 or NaN) method returns NaN.
 */
public class BooleanPainterUtil {
	private BooleanPainterUtil() {
	}

	/**
	 * Treats stored value as boolean expression
	 *
	 * @param chartItem chart item
	 * @param valuesKey key to obtain value
	 * @return true, when value is treated as false (== 0 or NaN)
	 */
	public static boolean checkBoolean(ChartItem chartItem, DoubleKey valuesKey) {
		double value = chartItem.getValue(valuesKey);
		// NaN, 0.0 and -0.0 count as false. Any other value, infinities included, counts as true.
		return Double.isNaN(value) || value == 0;
	}

	/**
	 * Calculates price value for chart item and indicator value. When indicator value treated as false returns NaN.
	 *
	 * @param chartItem chart item
	 * @param valuesKey key to obtain value that treats as boolean
	 * @param symbolKey key to obtain price value when valuesKey is treated as true
	 * @return NaN when indicator is false, otherwise first value linked to symbolKey: high/low/close value
	 */
	public static double calculatePrice(ChartItem chartItem, DoubleKey valuesKey, DoubleKey symbolKey) {
		// NaN marks a false value; the item painters drop NaN prices, so nothing is drawn or hit.
		if (checkBoolean(chartItem, valuesKey))
			return Double.NaN;
		return chartItem.getValue(symbolKey);
	}
}
