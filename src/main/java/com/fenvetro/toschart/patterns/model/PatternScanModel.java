/*
 * Holds pattern scan settings: the allowed pattern names, the ClassicPatternParameters, and a
 * TimeFrame. The constructor accepts only open-ended, time-based frames. isPatternMatch filters a
 * ClassicPattern by its name, then its candle interval, then whether it ends inside the frame's
 * range measured from the current clock, and finally by the parameters.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.patterns.PatternsUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Model of pattern scanning settings
 */
public class PatternScanModel implements Serializable {
	private static final long serialVersionUID = 1L;

	@NotNull
	private final Set<ClassicPatternName> patternTypes;
	@NotNull
	private final ClassicPatternParameters parameters;
	@NotNull
	private final TimeFrame timeFrame;

	public PatternScanModel(@NotNull ClassicPatternParameters parameters,
		@NotNull TimeFrame timeFrame,
		@NotNull Set<ClassicPatternName> patternTypes)
	{
		// The time frame is checked first because the next checks read from it. The till time must
		// be Long.MAX_VALUE, and the aggregation period must have a positive interval in
		// milliseconds.
		this.timeFrame = Objects.requireNonNull(timeFrame);
		if (timeFrame.getTillTime() != Long.MAX_VALUE) {
			throw new IllegalArgumentException("Time frames with specific till time are not supported");
		}
		if (timeFrame.getAggregationPeriod().getType().getPeriodIntervalMillis() <= 0) {
			throw new IllegalArgumentException("Time frames with non time types are not supported");
		}
		this.parameters = Objects.requireNonNull(parameters);
		// EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the empty case
		// gets noneOf. A null set throws NullPointerException at isEmpty().
		this.patternTypes = patternTypes.isEmpty() ? EnumSet.noneOf(ClassicPatternName.class) : EnumSet.copyOf(patternTypes);
	}

	public PatternScanModel(@NotNull ClassicPatternParameters parameters,
		@NotNull TimeFrame timeFrame)
	{
		this(parameters, timeFrame, EnumSet.allOf(ClassicPatternName.class));
	}

	@NotNull
	public Set<ClassicPatternName> getPatternTypes() {
		// Each call returns a new set, so changes made by the caller do not reach the model's own
		// set.
		return EnumSet.copyOf(patternTypes);
	}

	@NotNull
	public ClassicPatternParameters getParameters() {
		return parameters;
	}

	@NotNull
	public TimeFrame getTimeFrame() {
		return timeFrame;
	}

	@NotNull
	public String getDescription() {
		// When the set contains every ClassicPatternName, the description shows "Any" instead of
		// listing all of them.
		boolean allTypes = patternTypes.containsAll(Arrays.asList(ClassicPatternName.values()));
		return String.format("{%s, time frame = %s}", allTypes ? "Any" : patternTypes, timeFrame);
	}

	/**
	 * Tests whether the provided pattern matches scan settings
	 *
	 * @param pattern pattern to test
	 * @return {@code true} if the pattern matches scan settings
	 */
	public boolean isPatternMatch(ClassicPattern pattern) {
		// The interval is recomputed on each call. The && chain short-circuits, so
		// parameters.isPatternMatch runs only after the name, interval and range checks pass.
		int interval = PatternsUtils.convertCandlePeriodToMinuteInterval(timeFrame.getAggregationPeriod());
		return patternTypes.contains(pattern.getPatternType()) &&
			interval == pattern.getInterval() &&
			isAnyLineInRange(pattern) &&
			parameters.isPatternMatch(pattern);
	}

	private boolean isAnyLineInRange(ClassicPattern pattern) {
		// The range start comes from the current clock, so a pattern that matches now can stop
		// matching later. Only the pattern's end time is compared, and an end time equal to
		// rangeStart still matches.
		long rangeStart = timeFrame.getTimeRange().getBeginDate(System.currentTimeMillis());
		return pattern.getPatternEndTime() >= rangeStart;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Because getClass() is compared, a subclass instance is never equal to this class.
		if (o == null || getClass() != o.getClass()) return false;

		PatternScanModel that = (PatternScanModel) o;

		if (!patternTypes.equals(that.patternTypes)) return false;
		if (!parameters.equals(that.parameters)) return false;
		return timeFrame.equals(that.timeFrame);
	}

	@Override
	public int hashCode() {
		int result = patternTypes.hashCode();
		result = 31 * result + parameters.hashCode();
		result = 31 * result + timeFrame.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "PatternScanModel{" +
			"patternTypes=" + patternTypes +
			", parameters=" + parameters +
			", timeFrame=" + timeFrame +
			'}';
	}
}
