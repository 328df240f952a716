/*
 * Immutable value combining the instrument, the data transformation parameters and the time range,
 * which together decide which series is loaded and how it is processed. Keys are never changed in
 * place; each createKeyWith method builds a new key that copies two parts of an existing key and
 * replaces the third. equals and hashCode cover all three parts, so two keys are equal only when
 * instrument, parameters and range all match. EMPTY_SUBSCRIPTION pairs the empty instrument with
 * default parameters and an infinite range.
 */
package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.data.fred.SeasonalAdjustmentType;
import com.fenvetro.toschart.fred.dataprovider.range.InfiniteTimeRange;
import com.fenvetro.toschart.fred.dataprovider.range.TimeRange;
import com.fenvetro.toschart.fred.model.DataTransformationParameters;

import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Represents current subscription key for fred chart: FredSeries, DataTransformationParameters, TimeRange
 */
public class FredSubscriptionKey {
	private static final String EMPTY = "";
	/**
	 * The loader treats an instrument equal to this one as nothing to subscribe to, so keys built
	 * on it yield no data.
	 */
	public static final FredInstrument EMPTY_INSTRUMENT = new FredInstrument(
			EMPTY, EMPTY, FrequencyType.DAILY, Collections.emptySet(), EMPTY, EMPTY, 0L, 0L, 0, SeasonalAdjustmentType.NOT_APPLICABLE);
	public static final FredSubscriptionKey EMPTY_SUBSCRIPTION = new FredSubscriptionKey(EMPTY_INSTRUMENT, DataTransformationParameters.createDefault(), InfiniteTimeRange.INSTANCE);

	private final FredInstrument instrument;
	private final DataTransformationParameters transformationParameters;
	private final TimeRange timeRange;

	/**
	 * No null checks here; a null part would make equals and hashCode throw a
	 * NullPointerException.
	 */
	public FredSubscriptionKey(@NotNull FredInstrument instrument, @NotNull DataTransformationParameters transformationParameters, @NotNull TimeRange timeRange) {
		this.instrument = instrument;
		this.transformationParameters = transformationParameters;
		this.timeRange = timeRange;
	}

	public FredInstrument getInstrument() {
		return instrument;
	}

	public DataTransformationParameters getTransformationParameters() {
		return transformationParameters;
	}

	public TimeRange getTimeRange() {
		return timeRange;
	}

	/**
	 * Default transformation parameters and an infinite time range, as in EMPTY_SUBSCRIPTION but
	 * for the given instrument.
	 */
	public static FredSubscriptionKey createDefaultKey(@NotNull FredInstrument instrument) {
		return new FredSubscriptionKey(instrument, DataTransformationParameters.createDefault(), InfiniteTimeRange.INSTANCE);
	}

	public static FredSubscriptionKey createKeyWithInstrument(@NotNull FredSubscriptionKey key, @NotNull FredInstrument instrument) {
		return new FredSubscriptionKey(instrument, key.getTransformationParameters(), key.getTimeRange());
	}

	public static FredSubscriptionKey createKeyWithTransformation(@NotNull FredSubscriptionKey key, @NotNull DataTransformationParameters transformationParameters) {
		return new FredSubscriptionKey(key.getInstrument(), transformationParameters, key.getTimeRange());
	}

	public static FredSubscriptionKey createKeyWithTimeRange(@NotNull FredSubscriptionKey key, @NotNull TimeRange timeRange) {
		return new FredSubscriptionKey(key.getInstrument(), key.getTransformationParameters(), timeRange);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing getClass means an instance of a subclass never equals an instance of this
		// class.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		FredSubscriptionKey that = (FredSubscriptionKey) o;
		if (!instrument.equals(that.instrument)) {
			return false;
		}
		if (!transformationParameters.equals(that.transformationParameters)) {
			return false;
		}
		return timeRange.equals(that.timeRange);
	}

	@Override
	public int hashCode() {
		// Uses the same three parts as equals, combined with the usual multiplier 31, so equal
		// keys give equal hashes.
		int result = instrument.hashCode();
		result = 31 * result + transformationParameters.hashCode();
		result = 31 * result + timeRange.hashCode();
		return result;
	}

	@NonNls
	@Override
	public String toString() {
		return "FredSubscriptionKey{" +
				"instrument=" + instrument +
				", transformationParameters=" + transformationParameters +
				", timeRange=" + timeRange +
				'}';
	}
}
