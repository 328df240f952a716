/*
 * Models one line of a chart pattern as a Type plus a start and an end ChartingPoint. The
 * constructor rejects any null argument and stores the values returned by copy() for both points.
 * Equality and hashing use exactly those three fields. The nested Builder gathers the two times
 * and two prices one at a time, for example from the earliest and latest of several points. Its
 * build() requires all four values before it creates the points and the line.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.toschart.model.ChartingPoint;

import java.io.Serializable;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Pattern line defined by its type, start point and end point
 */
public class PatternLine implements Serializable {
	private static final long serialVersionUID = 3454971244254494327L;

	private final Type type;
	private final ChartingPoint startPoint;
	private final ChartingPoint endPoint;

	public PatternLine(Type type, ChartingPoint startPoint, ChartingPoint endPoint) {
		if (type == null)
			throw new NullPointerException("Type can't be null");
		if (startPoint == null)
			throw new NullPointerException("Start point can't be null");
		if (endPoint == null)
			throw new NullPointerException("End point can't be null");

		// The line keeps the results of copy(), not the argument instances, and the getters hand
		// those stored instances out.
		this.startPoint = startPoint.copy();
		this.endPoint = endPoint.copy();
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public ChartingPoint getStartPoint() {
		return startPoint;
	}

	public ChartingPoint getEndPoint() {
		return endPoint;
	}

	@Override
	public String toString() {
		return "PatternLine{" +
			"type=" + type +
			", startPoint=" + startPoint +
			", endPoint=" + endPoint +
			'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof PatternLine)) return false;

		PatternLine that = (PatternLine) o;

		// All three fields must match, so the order of the checks does not change the result;
		// hashCode uses the same three fields, which keeps the two methods consistent.
		if (!endPoint.equals(that.endPoint)) return false;
		if (!startPoint.equals(that.startPoint)) return false;
		if (type != that.type) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// The hash is ((31 * h(type)) + h(start)) * 31 + h(end), and int overflow wraps silently.
		int result = type.hashCode();
		result = 31 * result + startPoint.hashCode();
		result = 31 * result + endPoint.hashCode();
		return result;
	}

	public static class Builder {
		private final Type type;
		/**
		 * These fields are boxed so that an unset value stays null and build() can detect it.
		 */
		private Long startTime;
		private Long endTime;
		private Double startPrice;
		private Double endPrice;

		public Builder(Type type) {
			this.type = type;
		}

		/**
		 * This fills every value from an existing line so a single coordinate can be replaced
		 * before rebuilding; a null line throws NullPointerException when line.type is read.
		 */
		public Builder(PatternLine line) {
			this(line.type);
			startTime = line.startPoint.getTime();
			endTime = line.endPoint.getTime();
			startPrice = line.startPoint.getValue();
			endPrice = line.endPoint.getValue();
		}

		public PatternLine build() {
			// The checks run in the order start time, end time, start price, end price, so the
			// exception message names the first missing value.
			Objects.requireNonNull(startTime, "Start time required");
			Objects.requireNonNull(endTime, "End time required");
			Objects.requireNonNull(startPrice, "Start price required");
			Objects.requireNonNull(endPrice, "End price required");
			return new PatternLine(type,
				new ChartingPoint(startTime, startPrice),
				new ChartingPoint(endTime, endPrice));
		}

		public Type getType() {
			return type;
		}

		public Builder withMinStartTime(ChartingPoint... points) {
			// For points at times 300, 100 and 200 this picks 100; with no points, startTime
			// becomes null and the next build() fails.
			startTime = Stream.of(points).map(ChartingPoint::getTime).min(Long::compareTo).orElse(null);
			return this;
		}

		public Builder withStartTime(long startTime) {
			this.startTime = startTime;
			return this;
		}

		public Builder withMaxEndTime(ChartingPoint... points) {
			// This mirrors withMinStartTime: times 300, 100 and 200 give 300, and no points leave
			// endTime null.
			endTime = Stream.of(points).map(ChartingPoint::getTime).max(Long::compareTo).orElse(null);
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

	public enum Type {
		MAIN,
		SUPPORT,
		RESISTANCE
	}
}
