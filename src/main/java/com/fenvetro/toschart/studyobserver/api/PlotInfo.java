/*
 * Immutable value for one plot: its name, color, last numeric value and that value's display text.
 * Equality and hashing use the name, color and last value, and ignore the formatted text.
 */
package com.fenvetro.toschart.studyobserver.api;

import java.awt.Color;

public class PlotInfo {
	private final String name;
	private final double lastValue;
	private final Color color;
	private final String formattedValue;

	public PlotInfo(String name, Color color, double lastValue, String formattedValue) {
		this.name = name;
		this.lastValue = lastValue;
		this.color = color;
		this.formattedValue = formattedValue;
	}

	public Color getColor() {
		return color;
	}

	public double getLastValue() {
		return lastValue;
	}

	public String getName() {
		return name;
	}

	public String getFormattedValue() {
		return formattedValue;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		PlotInfo plotInfo = (PlotInfo) o;

		// Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which == would not.
		if (Double.compare(plotInfo.lastValue, lastValue) != 0)
			return false;
		if (!name.equals(plotInfo.name))
			return false;
		return color.equals(plotInfo.color);

	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		result = name.hashCode();
		// Folds the 64 value bits into an int so that the hash agrees with the Double.compare
		// check in equals.
		temp = Double.doubleToLongBits(lastValue);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + color.hashCode();
		return result;
	}
}
