/*
 * Groups records into time intervals taken from a TimeInterval, shifting times by a trading-day
 * offset only for daily periods when a calculator is given. Walking forward, next(long) anchors
 * the start and right edge on a shifted time, isSameAggregate classifies later times against those
 * edges and the last accepted time, and next() steps to the adjacent interval. Walking back tracks
 * only a left edge.
 */
package com.fenvetro.toschart.aggregate.rule;

import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.chartdata.datetime.aggregate.TimeInterval;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.toschart.aggregate.RecordData;
import com.fenvetro.toschart.aggregate.TradingDayOffsetCalculator;

/**
 * Implementation of AggregateRule for using with TimeInterval.
 * Also allows merging intervals with tradeDayOffset specified
 * while merging daily aggregations using hourly data.
 */
public class TimedAggregateRule extends AggregateRuleBase {
	private static final long serialVersionUID = 1L;

	/**
	 * If this flag is true, then aggregation will allow
	 * merging records with smaller timestamps, so it will
	 * correctly aggregates unsorted list of records.
	 *
	 * Otherwise it will skip this records, so it should be
	 * filtered before aggregation otherwise aggregated data
	 * will be incomplete.
	 */
	private static boolean PROCESS_UNSORTED_RECORDS;
	static {
		try {
			// Boolean.getBoolean is true only when the system property equals "true" ignoring
			// case; if property access is refused, the flag stays off.
			PROCESS_UNSORTED_RECORDS = Boolean.getBoolean("aggregate.process.unsorted");
		} catch (SecurityException ex) {
			PROCESS_UNSORTED_RECORDS = false;
		}
	}
	/** End Time of current aggregate */
	private volatile long rightEdge;
	/**
	 * Shifted time of the latest record accepted into the current aggregate; zero means none since
	 * anchoring or advancing.
	 */
	private volatile long lastData;

	private final TimeInterval interval;
	private long tradeDayOffset;
	private final TradingDayOffsetCalculator tradingDayCalculator;
	private long leftEdge;

	public TimedAggregateRule(TimeInterval interval, TradingDayOffsetCalculator tradingDayCalculator) {
		this.interval = interval;
		this.tradingDayCalculator = tradingDayCalculator;
	}

	public TimedAggregateRule(TimeInterval interval) {
		this(interval, null);
	}

	public TimedAggregateRule(TimeInterval interval, TradingDayOffsetCalculator tradingDayCalculator, long timeInMillis) {
		this(interval, tradingDayCalculator);
		next(timeInMillis);
	}

	public TimedAggregateRule(TimeInterval interval, long timeInMillis) {
		this(interval);
		next(timeInMillis);
	}

	/**
	 * Copies the configuration and the current offset but no edges, so the copy starts unanchored
	 * and anchors on its first record.
	 */
	public TimedAggregateRule(TimedAggregateRule reference) {
		this.interval = reference.interval;
		this.tradingDayCalculator = reference.tradingDayCalculator;
		this.tradeDayOffset = reference.tradeDayOffset;
	}

	public long getRightEdge() {
		return rightEdge;
	}

	// =========================================================================
	// Public interface
	// =========================================================================

	@Override
	public void reset() {
		rightEdge = 0;
		leftEdge = 0;
		lastData = 0;
		setStartTime(0);
	}

	@Override
	public void next() {
		// Before anchoring there is no edge to advance from, so nothing happens; otherwise the old
		// right edge becomes the new start, which keeps intervals contiguous.
		if (rightEdge != 0) {
			setStartTime(rightEdge);
			rightEdge = interval.rightEdge(rightEdge);
			lastData = 0;
			recalculateTradeOffset(getStartTime());
		}
	}

	public void next(long millis) {
		recalculateTradeOffset(millis);
		// The offset moves the record into its trading day before edges are taken, and the shifted
		// time also becomes lastData.
		long time = millis + tradeDayOffset;
		setStartTime(interval.leftEdge(time));
		rightEdge = interval.rightEdge(time);
		lastData = time;
	}

	private void recalculateTradeOffset(long time) {
		tradeDayOffset = getRecalculatedTradeOffset(time);
	}

	private long getRecalculatedTradeOffset(long time) {
		return intervalSupportsOffsetting() ? tradingDayCalculator.getTradeDayOffset(time) : 0;
	}

	private boolean intervalSupportsOffsetting() {
		return tradingDayCalculator != null && CandlePeriodUtil.isDaily(interval.getPeriod());
	}

	@Override
	public void next(RecordData record) {
		next(record.getTime());
	}

	public RecordPosition isSameAggregate(long recordTime) {
		return isSameAggregate(recordTime, true);
	}

	/**
	 * For example, with start 10:00, right edge 11:00 and lastData 10:30: a record at 10:15 gives
	 * SAME_BEFORE unless unsorted processing is on, 9:50 gives BEFORE, 10:45 gives SAME and moves
	 * lastData there when increaseOnSuccess is set, and 11:00 gives AFTER.
	 */
	public RecordPosition isSameAggregate(long recordTime, boolean increaseOnSuccess) {
		long time = recordTime + tradeDayOffset;
		if (isNotInited(time)) {
			next(recordTime);
			// Anchoring may change the offset, so the shifted time is rebuilt from the new offset.
			time = recordTime + tradeDayOffset;
		}

		//check if we are operating same aggregate but trying to move backwards in time
		if (time >= getStartTime() && lastData != 0 && time < lastData && !PROCESS_UNSORTED_RECORDS) {
			// forward move to time already processed
			return RecordPosition.SAME_BEFORE;
		}
		if (time < getStartTime()) {
			return RecordPosition.BEFORE;
		}
		if (time < rightEdge) {
			if (increaseOnSuccess)
				lastData = time;
			return RecordPosition.SAME;
		}
		return RecordPosition.AFTER;
	}

	@Override
	public void prev(long recTime) {
		long time = recTime + getRecalculatedTradeOffset(recTime);
		leftEdge = interval.leftEdge(time);
	}

	@Override
	public boolean isSameAggregateBackwards(long recordTime) {
		long time = recordTime + getRecalculatedTradeOffset(recordTime);
		// The first backward call anchors the left edge on the record itself.
		if (leftEdge <= 0)
			prev(recordTime);
		return time >= leftEdge;
	}

	private boolean isNotInited(long curTime) {
		// Besides the unanchored case, an interval with no accepted record that receives a later
		// time re-anchors on that record's own interval, jumping over empty intervals in one step.
		return rightEdge == 0 || (lastData == 0 && curTime > getStartTime());
	}

	@Override
	public RecordPosition belongsToSameAggregate(RecordData recordData, boolean recordForAggregation) {
		return isSameAggregate(recordData.getTime(), recordForAggregation);
	}

	public TimeInterval getInterval() {
		return interval;
	}

	@Override
	public String toString() {
		return super.toString() +
			   "[till " + ChartDataUtils.formatSimpleDateTime(rightEdge) + "]" + "/{" +
			   "last_data=" + ChartDataUtils.formatSimpleDateTime(lastData) +
			   ", interval=" + interval +
			   ", tradingDayCalculator=" + tradingDayCalculator +
			   ", tradeDayOffset=" + tradeDayOffset + "}";
	}

	public long getTradeDayOffset() {
		return tradeDayOffset;
	}
}
