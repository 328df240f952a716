/*
 * Static tables and helpers for choosing and labelling FRED aggregation settings. A static
 * initializer fills a table of minimum source-point counts for ordered pairs of source and target
 * frequency, then derives from it, for each source frequency, the aggregation frequencies that may
 * be offered: DEFAULT first, then every AggregationFrequency whose frequency type is a target
 * listed for that source. FredDataProcessor reads the thresholds to drop edge periods with too few
 * values; the formatting helpers build display names from localized templates. Only five-year
 * series get a reduced unit list.
 */
package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.tos.data.fred.FredInstrument;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.fred.model.AggregationFrequency;
import com.fenvetro.toschart.fred.model.DataTransformationParameters;
import com.fenvetro.toschart.fred.model.UnitType;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public class FredTransformationParametersUtils {
	/**
	 * Insertion order is kept, so the targets collected for each source follow the order of the
	 * addThreshold calls, e.g. DAILY gives WEEKLY, BIWEEKLY, MONTHLY, QUARTERLY, SEMIANNUAL,
	 * ANNUAL.
	 */
	private static final Map<Pair<FrequencyType, FrequencyType>, Integer> AGGREGATION_THRESHOLDS = new LinkedHashMap<>();
	/**
	 * Filled for every FrequencyType value by collectSupportedAggregations.
	 */
	private static final Map<FrequencyType, AggregationFrequency[]> SUPPORTED_AGGREGATIONS = new EnumMap<>(FrequencyType.class);
	private static final UnitType[] FIVE_YEAR_SUPPORTED_UNITS = new UnitType[]{
			UnitType.DEFAULT,
			UnitType.CHANGE,
			UnitType.PERCENT,
			UnitType.CONTINUOUSLY_COMPOUNDED_RATE,
			UnitType.INDEX
	};
	/**
	 * Localized; argument 1 is the frequency name and 2 the unit label, while the longer template
	 * below puts the aggregation label second and the unit third.
	 */
	private static final String FREQUENCY_UNIT_TEMPLATE = LocalizerHook.getString_u("toschart.fred.dataprovider.FredTransformationParametersUtils.FrequencyUnitTemplate", "%1$s, %2$s");
	private static final String FREQUENCY_AGGREGATION_UNIT_TEMPLATE = LocalizerHook.getString_u("toschart.fred.dataprovider.FredTransformationParametersUtils.FrequencyAggregationUnitTemplate", "%1$s, %2$s, %3$s");

	static {
		// When aggregating from one frequency to other, this is minimum source points count per one target point.
		// When there are less points, the target point is not shown.
		addThreshold(FrequencyType.DAILY, FrequencyType.WEEKLY, 4);
		addThreshold(FrequencyType.DAILY, FrequencyType.BIWEEKLY, 8);
		// Example: daily data aggregated to monthly drops a first or last month with 16 non-NaN
		// days and keeps one with 17; FredDataProcessor keeps the months in between whatever their
		// count.
		addThreshold(FrequencyType.DAILY, FrequencyType.MONTHLY, 17);
		addThreshold(FrequencyType.DAILY, FrequencyType.QUARTERLY, 52);
		addThreshold(FrequencyType.DAILY, FrequencyType.SEMIANNUAL, 104);
		addThreshold(FrequencyType.DAILY, FrequencyType.ANNUAL, 208);
		addThreshold(FrequencyType.WEEKLY, FrequencyType.BIWEEKLY, 2);
		addThreshold(FrequencyType.WEEKLY, FrequencyType.MONTHLY, 3);
		addThreshold(FrequencyType.WEEKLY, FrequencyType.QUARTERLY, 10);
		addThreshold(FrequencyType.WEEKLY, FrequencyType.SEMIANNUAL, 20);
		addThreshold(FrequencyType.WEEKLY, FrequencyType.ANNUAL, 39);
		addThreshold(FrequencyType.BIWEEKLY, FrequencyType.MONTHLY, 2);
		addThreshold(FrequencyType.BIWEEKLY, FrequencyType.QUARTERLY, 7);
		addThreshold(FrequencyType.BIWEEKLY, FrequencyType.SEMIANNUAL, 13);
		addThreshold(FrequencyType.BIWEEKLY, FrequencyType.ANNUAL, 26);
		addThreshold(FrequencyType.MONTHLY, FrequencyType.QUARTERLY, 3);
		addThreshold(FrequencyType.MONTHLY, FrequencyType.SEMIANNUAL, 6);
		addThreshold(FrequencyType.MONTHLY, FrequencyType.ANNUAL, 12);
		addThreshold(FrequencyType.QUARTERLY, FrequencyType.SEMIANNUAL, 2);
		addThreshold(FrequencyType.QUARTERLY, FrequencyType.ANNUAL, 4);
		addThreshold(FrequencyType.SEMIANNUAL, FrequencyType.ANNUAL, 2);
		
		// Must run after all addThreshold calls, since it builds its result from the finished
		// threshold table.
		collectSupportedAggregations();
	}
	
	private static void collectSupportedAggregations() {
		EnumSet<AggregationFrequency> nonDefaultAggregations = EnumSet.complementOf(EnumSet.of(AggregationFrequency.DEFAULT));
		
		// Groups the non-default aggregation frequencies by their frequency type, keeping enum
		// order within each group.
		Map<FrequencyType, List<AggregationFrequency>> aggregationsByType = nonDefaultAggregations.stream()
				// TODO is it really strict equality?
				.collect(Collectors.groupingBy(AggregationFrequency::getFrequencyType));
		
		// Maps each source frequency to its target frequencies, in threshold-table order.
		Map<FrequencyType, List<FrequencyType>> supportedFrequencies = AGGREGATION_THRESHOLDS.keySet().stream()
				.collect(Collectors.groupingBy(Pair::getFirst, Collectors.mapping(Pair::getSecond, Collectors.toList())));
		
		for (FrequencyType frequencyType : FrequencyType.values()) {
			List<AggregationFrequency> supportedAggregations = new ArrayList<>();
			supportedAggregations.add(AggregationFrequency.DEFAULT);
			
			// Sources that never appear first in a threshold pair, such as ANNUAL, get an array
			// holding only DEFAULT.
			List<FrequencyType> supported = supportedFrequencies.get(frequencyType);
			if (supported != null) {
				for (FrequencyType frequency : supported) {
					// Each target in the threshold table needs at least one AggregationFrequency
					// of that type, otherwise addAll gets null and class initialization fails.
					supportedAggregations.addAll(aggregationsByType.get(frequency));
				}
			}
			
			// The stored array is what getSupportedAggregations returns, so callers must not
			// modify it.
			AggregationFrequency[] aggregationsArray = supportedAggregations.toArray(new AggregationFrequency[0]);
			SUPPORTED_AGGREGATIONS.put(frequencyType, aggregationsArray);
		}
	}
	
	/**
	 * A later call for the same pair replaces the earlier threshold.
	 */
	private static void addThreshold(FrequencyType from, FrequencyType to, int threshold) {
		AGGREGATION_THRESHOLDS.put(new Pair<>(from, to), threshold);
	}
	
	@Nullable
	public static Integer getThreshold(FrequencyType from, FrequencyType to) {
		return AGGREGATION_THRESHOLDS.get(new Pair<>(from, to));
	}
	
	private FredTransformationParametersUtils() {
	}
	
	/**
	 * DEFAULT means no aggregation, so the instrument's own frequency name is shown instead of a
	 * label.
	 */
	public static String getAggregationFrequencyName(AggregationFrequency frequency, FredInstrument instrument) {
		if (frequency == AggregationFrequency.DEFAULT) {
			return instrument.getFrequencyType().getFriendlyName();
		} else {
			return frequency.getLabelText();
		}
	}
	
	/**
	 * With DEFAULT frequency the two-part template is used and the aggregation label is left out,
	 * e.g. frequency and unit only.
	 */
	public static String formatTransformationParametersName(DataTransformationParameters parameters, FredInstrument instrument) {
		AggregationFrequency selectedFrequency = parameters.getFrequency();
		String frequency = getAggregationFrequencyName(selectedFrequency, instrument);
		String aggregation = parameters.getAggregation().getLabelText();
		String unit = parameters.getUnit().getLabelText(instrument.getFredUnitsShort());
		return selectedFrequency == AggregationFrequency.DEFAULT
				? String.format(FREQUENCY_UNIT_TEMPLATE, frequency, unit)
				: String.format(FREQUENCY_AGGREGATION_UNIT_TEMPLATE, frequency, aggregation, unit);
	}
	
	/**
	 * Non-null for any non-null frequency type, since the initializer stores an entry for every
	 * FrequencyType.
	 */
	public static AggregationFrequency[] getSupportedAggregations(FredInstrument instrument) {
		return SUPPORTED_AGGREGATIONS.get(instrument.getFrequencyType());
	}
	
	/**
	 * FIVEYEAR series get the five listed units; all other frequencies get every UnitType.
	 */
	public static UnitType[] getSupportedUnitTypes(FredInstrument instrument) {
		return instrument.getFrequencyType() == FrequencyType.FIVEYEAR
				? FIVE_YEAR_SUPPORTED_UNITS
				: UnitType.values();
	}
}
