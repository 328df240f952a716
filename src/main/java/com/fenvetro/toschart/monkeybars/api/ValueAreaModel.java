/*
 * Immutable value-area setting made of a percentage in 0..100 and a non-null colour. The converter
 * uses the colour for the value-area highlight and passes the percentage into each profile's copy
 * step. A disabled value area reaches the converter as null and is read there as a null colour and
 * 0 percent.
 */
package com.fenvetro.toschart.monkeybars.api;

import com.fenvetro.toschart.regular.model.ChartColor;

import java.util.Objects;

public class ValueAreaModel {
	private final int percentage;
	private final ChartColor color;

	public ValueAreaModel(int percentage, ChartColor color) {
		Objects.requireNonNull(color);
		// Both bounds are inclusive: 0 and 100 are accepted, while -1 or 101 throw.
		if (percentage < 0 || percentage > 100) {
			throw new IllegalArgumentException("percentage out or [0..100] range");
		}
		this.percentage = percentage;
		this.color = color;
	}

	public int getPercentage() {
		return percentage;
	}

	public ChartColor getColor() {
		return color;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		ValueAreaModel that = (ValueAreaModel) o;

		if (percentage != that.percentage) {
			return false;
		}
		return color.equals(that.color);
	}

	@Override
	public int hashCode() {
		int result = percentage;
		result = 31 * result + color.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "ValueAreaModel{" +
			"percentage=" + percentage +
			", color=" + color +
			'}';
	}
}
