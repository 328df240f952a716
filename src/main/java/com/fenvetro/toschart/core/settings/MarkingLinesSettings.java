/*
 * Decides whether the year-end, day-end and third-Friday marking lines are drawn, combining style
 * flags with the spacing checks in MarkingLinesUtils.
 */
package com.fenvetro.toschart.core.settings;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.markinglines.model.MarkingModel;

public class MarkingLinesSettings implements MarkingModel {

	private final ChartContext context;

	public MarkingLinesSettings(ChartContext context) {
		this.context = context;
	}

	@Override
	public boolean isShowYearEnd() {
		return context.getCommonStyleSettings().isShowYearMarkingLine();
	}

	@Override
	public boolean isShowDayEnd() {
		// Day-end lines need all three conditions: the rollover setting, enough spacing for daily
		// marks, and an intraday aggregation period.
		return context.getCommonStyleSettings().isShowDayRollover()
				&& MarkingLinesUtils.isEnoughSpaceForDayEndMarks(context)
				&& context.takeAggregationPeriod().isIntraday();
	}

	@Override
	public boolean isShowThirdFriday() {
		// Third-Friday lines are hidden if the context hides expiration Fridays, or if monthly
		// marks would be too dense.
		return !context.isHideExpFriday()
				&& MarkingLinesUtils.isEnoughSpaceForThirdFridayMarks(context);
	}

}
