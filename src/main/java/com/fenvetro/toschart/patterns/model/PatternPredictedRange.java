/*
 * Holds the start and end ChartingPoint of a predicted range, storing the values returned by
 * copy() for both. Equality and hashing use only those two points. The nested Builder fills the
 * two times and two prices, either one by one or from an existing range. Unlike the builder for
 * PatternLine, its build() returns null instead of throwing when any value is missing, so the
 * range acts as an optional value.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.toschart.model.ChartingPoint;

import java.io.Serializable;

public class PatternPredictedRange implements Serializable {
	private static final long serialVersionUID = -3139655932332680183L;

	private final ChartingPoint startPoint;
	private final ChartingPoint endPoint;

	public PatternPredictedRange(ChartingPoint startPoint, ChartingPoint endPoint) {
		if (startPoint == null)
			throw new NullPointerException("Start point can't be null");
		if (endPoint == null)
			throw new NullPointerException("End point can't be null");
		this.startPoint = startPoint.copy();
		this.endPoint = endPoint.copy();
	}

	public ChartingPoint getStartPoint() {
		return startPoint;
	}

	public ChartingPoint getEndPoint() {
		return endPoint;
	}

	@Override
	public String toString() {
		return "PatternPredictedRange{" +
			"startPoint=" + startPoint +
			", endPoint=" + endPoint +
			'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PatternPredictedRange)) return false;

		PatternPredictedRange that = (PatternPredictedRange) o;

		// Only the two points take part, and hashCode combines the same two with the factor 31.
		if (!endPoint.equals(that.endPoint)) return false;
		if (!startPoint.equals(that.startPoint)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = startPoint.hashCode();
		result = 31 * result + endPoint.hashCode();
		return result;
	}

	public static class Builder {
		private Long startTime;
		private Long endTime;
		/**
		 * These are boxed so that an unset value stays null and build() can tell it apart from
		 * zero.
		 */
		private Double startPrice;
		private Double endPrice;

		public Builder() {
		}

		public Builder(PatternPredictedRange range) {
			// A null range leaves every value unset, so an absent range rebuilds to null unless
			// all four setters are called afterwards.
			if (range != null) {
				startTime = range.startPoint.getTime();
				endTime = range.endPoint.getTime();
				startPrice = range.startPoint.getValue();
				endPrice = range.endPoint.getValue();
			}
		}

		public PatternPredictedRange build() {
			// With only a start time and start price set, the result is null and no exception is
			// thrown, so callers must handle a null range.
			if (startTime == null || startPrice == null || endTime == null || endPrice == null) {
				return null;
			}
			return new PatternPredictedRange(new ChartingPoint(startTime, startPrice),
					new ChartingPoint(endTime, endPrice));
		}

		public Builder withStartTime(long startTime) {
			this.startTime = startTime;
			return this;
		}

		public Builder withEndTime(long endTime) {
			this.endTime = endTime;
			return this;
		}

		public Builder withStartPrice(double startPrice) {
			this.startPrice = startPrice;
			return this;
		}

		public Builder withEndPrice(double endPrice) {
			this.endPrice = endPrice;
			return this;
		}
	}
}
