/*
 * Holds static helpers that decide whether marking lines would be too crowded to draw. The helper
 * estimates how many lines fit in the chart's time span and how far apart they would fall, then
 * compares that distance with a multiple of the text height. AVERAGE_MONTH is 30 days of
 * 86,400,000 ms each.
 */
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.model.Utils;

public class MarkingLinesUtils {

	public static final long AVERAGE_MONTH = 2592000000L;
	private static final int DAY_END_MARK_MULTIPLIER = 2;
	private static final int FRIDAY_THIRD_MARK_MILTIPLIER = 3;

	private MarkingLinesUtils() {
	}

	public static boolean isEnoughSpaceForDayEndMarks(ChartContext context) {
		// The day-end marks use a one-day interval in milliseconds and need at least twice the
		// string height between lines.
		return !maxDensityReached(context, DAY_END_MARK_MULTIPLIER, 86_400_000.0);
	}

	public static boolean isEnoughSpaceForThirdFridayMarks(ChartContext context) {
		return !maxDensityReached(context,  FRIDAY_THIRD_MARK_MILTIPLIER, AVERAGE_MONTH);
	}

	private static boolean maxDensityReached(ChartContext context, int timeMark, double minTimeInterval) {
		if (!context.isDataExists()) {
			// With no data, density is never reached, so callers treat the space as enough.
			return false;
		}
		XAxisModel xAxisModel = context.getBaseModel();
		int lastRealIndex = context.getLastRealIndex();

		long chartRange = xAxisModel.getTime(lastRealIndex) - xAxisModel.getTime(0);
		double step = xAxisModel.getAverageStep();
		// For example, a span of 10 days with a one-day interval allows 10 lines. With 100 bars
		// and an average step of 5, the lines sit 100 / 10 * 5 = 50 apart. With a string height of
		// 12 and a multiplier of 2, 50 is not below 24, so there is room.
		double maxMarkingLinesAmount = chartRange / minTimeInterval;
		double lineRange = (lastRealIndex + 1) / maxMarkingLinesAmount * step;
		boolean rangeEnough = lineRange < Utils.calculateStringHeight(context) * timeMark;
		// A zero or negative time span never counts as too dense.
		return maxMarkingLinesAmount > 0 && rangeEnough;
	}

}
