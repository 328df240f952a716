package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.toschart.fred.dataprovider.aggregation.Aggregator;
import com.fenvetro.toschart.fred.dataprovider.aggregation.AggregatorFactory;
import com.fenvetro.toschart.fred.dataprovider.range.TimeRange;
import com.fenvetro.toschart.fred.dataprovider.separation.SeparationStrategy;
import com.fenvetro.toschart.fred.dataprovider.separation.SeparationStrategyFactory;
import com.fenvetro.toschart.fred.dataprovider.transformation.Transformation;
import com.fenvetro.toschart.fred.dataprovider.transformation.TransformationFactory;
import com.fenvetro.toschart.fred.model.AggregationFrequency;
import com.fenvetro.toschart.fred.model.DataTransformationParameters;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

/**
 * Data processor for bare FRED data.
 * Contains different algorithms for data transformation and handling. It handles both aggregation and transformation.
 *
 */
public class FredDataProcessor {
	
	/**
	 * Static utility; not instantiated.
	 */
	private FredDataProcessor() {
	}
	
	/**
	 * Process data from FRED records
	 */
	public static NavigableMap<Long, Double> processData(NavigableMap<Long, Double> sourceData, @NotNull FredSubscriptionKey subscriptionKey) {
		FredInstrument instrument = subscriptionKey.getInstrument();
		DataTransformationParameters transformationParams = subscriptionKey.getTransformationParameters();
		TimeRange timeRange = subscriptionKey.getTimeRange();
		
		NavigableMap<Long, Double> aggregatedData;
		
		// Perform aggregation if needed. If nothing to aggregate (no frequency selected or no data) the data is only transformed.
		if (transformationParams.getFrequency() != AggregationFrequency.DEFAULT && !sourceData.isEmpty()) {
			aggregatedData = aggregateData(sourceData, transformationParams, instrument);
		} else {
			// Without aggregation we still create a copy for transformation algorithm.
			aggregatedData = new TreeMap<>(sourceData);
		}
		
		Transformation transformation = TransformationFactory.createTransformation(transformationParams, instrument);
		NavigableMap<Long, Double> transformedData = transformation.transform(aggregatedData);
		// The time range is applied after transformation, so transformations can use points
		// outside the requested range.
		return TimeRange.subMap(timeRange, transformedData);
	}
	
	/**
	 * Aggregate source data into {@link AggregationFrequency#getFrequencyType() period frequency}.
	 *
	 * @see #haveEnoughData(DataTransformationParameters, FredInstrument, int) for details
	 */
	@NotNull
	private static NavigableMap<Long, Double> aggregateData(NavigableMap<Long, Double> data, DataTransformationParameters parameters, FredInstrument instrument) {
		NavigableMap<Long, Double> result = new TreeMap<>();
		
		SeparationStrategy separationStrategy = SeparationStrategyFactory.createSeparationStrategy(parameters.getFrequency());
		Aggregator aggregator = AggregatorFactory.createAggregator(parameters.getAggregation());
		
		Iterator<Map.Entry<Long, Double>> iterator = data.entrySet().iterator();
		
		// Only the first and last periods can fail the threshold check; inner periods are always
		// kept because they are covered by data on both sides.
		boolean first = true, last = false;
		// The data must be non-empty here; processData skips aggregation for an empty map, so this
		// first next() has an element to return.
		Map.Entry<Long, Double> item = iterator.next();
		
		do {
			// Get the date we will aggregate inside
			LocalDate period = separationStrategy.getPeriodStart(item.getKey());
			int nonEmptyValuesCount = 0;
			// Aggregate values in period
			do {
				// NaN values still reach the aggregator, but only non-NaN values count toward the
				// threshold.
				aggregator.addValue(item.getValue());
				
				if (!Double.isNaN(item.getValue())) {
					nonEmptyValuesCount++;
				}
				
				// When the period changes, item already holds the first entry of the next period;
				// the outer loop starts from it without calling next() again.
				if (iterator.hasNext()) {
					// Next data entry
					item = iterator.next();
				} else {
					last = true;
					break;
				}
				
				// While period doesn't change
			} while (separationStrategy.belongToPeriod(item.getKey(), period));
			
			// Add value to result
			if ((!first && !last) || haveEnoughData(parameters, instrument, nonEmptyValuesCount)) {
				// Each period is stored under one x-axis time, so the result has at most one point
				// per period.
				long resultTime = separationStrategy.getXAxisTime(period);
				double resultValue = aggregator.aggregate();
				result.put(resultTime, resultValue);
			}
			
			// Move to next item
			aggregator.clear();
			// Only the earliest period counts as first; the cleared aggregator is reused for the
			// next period.
			first = false;
		} while (!last);
		
		return result;
	}
	
	/**
	 * FRED doesn't show points if source data contains not enough information to build them.
	 * <p>
	 * For each pair of frequencies there is a threshold - minimum source points count required for
	 * aggregation to produce result point.
	 *
	 * @see FredTransformationParametersUtils#AGGREGATION_THRESHOLDS
	 */
	private static boolean haveEnoughData(DataTransformationParameters parameters, FredInstrument instrument, int nonEmptyValuesCount) {
		FrequencyType from = instrument.getFrequencyType();
		FrequencyType to = parameters.getFrequency().getFrequencyType();
		assert to != null : "this method shouldn't be used for default aggregation";
		
		// Example: DAILY to MONTHLY needs 17 non-NaN values, so a first month holding 10 daily
		// values is dropped.
		Integer aggregationThreshold = FredTransformationParametersUtils.getThreshold(from, to);
		if (aggregationThreshold == null) {
			// A pair with no registered threshold fails loudly instead of silently dropping or
			// keeping edge points.
			throw new IllegalStateException("Unknown type of aggregation from " + from + " to " + to);
		}
		
		return nonEmptyValuesCount >= aggregationThreshold;
	}
}
