package com.fenvetro.toschart.aggregate.rule;

import com.fenvetro.toschart.aggregate.AggregationUtils;
import com.fenvetro.toschart.aggregate.RecordData;
import com.fenvetro.toschart.util.ChartingTimeSequenceUtils;

/**
 * Implementation of AggregateRule for tick bars with rollovers logic
 */
public class TickAggregateRuleWithRollover extends AggregateRuleBase {
	private static final long serialVersionUID = 1L;

	private static final int INITIAL_SEQUENCE = 0;
	// symbol used for getting appropriate barrier dates
	private final String symbol;
	// limit number of ticks
	private final int ticksLimit;
	// number in aggregated sequence
	private int aggregatedSequence = INITIAL_SEQUENCE;
	// time of last processed record
	private long lastTime;
	// sequence number of last processed record
	private int lastSequence;
	// right edge of interval
	private long rightBarrierTime;
	// left edge of aggregate used for detecting records from previous aggregate
	private long lastBarrier;
	// number of ticks previously used
	private int recsCount;

	/**
	 * Ticks come in negated, and ticksLimit = -ticks must not be negative. Example: -100 gives a
	 * limit of 100, and any positive count is rejected.
	 */
	public TickAggregateRuleWithRollover(int ticks, String symbol) {
		this.symbol = symbol;
		// use negative count for inversed aggregation
		this.ticksLimit = -ticks;
		if (ticksLimit < 0)
			throw new IllegalArgumentException("Wrong ticks count: " + ticksLimit + "1");
	}

	// Interface

	@Override
	public void next() {
		// time of last processed record
		lastTime = 0;
		// number of processed ticks
		recsCount = 0;
	}

	@Override
	public void reset() {
		// next() clears only lastTime and recsCount. Start time and sequence survive so
		// next(record) can detect a repeated start time.
		next();
		lastBarrier = 0;
	}

	@Override
	public void prev(long recTime) {
		lastBarrier = calculateLatestBarrierTime(recTime);
	}

	/**
	 * The first call anchors the barrier at the given time. Later times belong to the same
	 * aggregate while their latest barrier is not earlier than the anchor.
	 */
	@Override
	public boolean isSameAggregateBackwards(long time) {
		if (lastBarrier <= 0)
			prev(time);
		long barrierTime = calculateLatestBarrierTime(time);
		return barrierTime >= lastBarrier;
	}

	private long calculateLatestBarrierTime(long time) {
		return AggregationUtils.getLatestBarrierTime(time, symbol);
	}

	@Override
	public void next(RecordData recordData) {
		long recTime = recordData.getTime();
		int recSequence = recordData.getSequence();
		long prevStartTime = getStartTime();
		setStartTime(recTime);
		// A start time of 0 means no aggregate yet. A new aggregate at the same millisecond as the
		// previous one gets the next sequence, otherwise the sequence restarts at 0.
		boolean sameStartTime = prevStartTime != 0 && prevStartTime == recTime;
		aggregatedSequence = (sameStartTime) ? aggregatedSequence + 1 : INITIAL_SEQUENCE;
		lastTime = recTime;
		rightBarrierTime = AggregationUtils.getNextBarrierTime(recTime, symbol);
		// Negative sequences never overwrite the last real sequence.
		if (!isFakeSequence(recSequence))
			lastSequence = recSequence;
		// The opening record counts as the first tick.
		recsCount = 1;
	}

	@Override
	public final int getSequence() {
		return this.aggregatedSequence;
	}

	@Override
	public RecordPosition belongsToSameAggregate(RecordData record, boolean recordForAggregation) {
		// The opening record is already counted by next(record), so recordForAggregation is forced
		// off.
		if (!isInitiated()) {
			next(record);
			recordForAggregation = false;
		}
		// if record is before current aggregate, then we doesn't want count it for aggregation
		if (isBeforeCurrentAggregate(record))
			return RecordPosition.BEFORE;
		// if we out of current aggregate, then we do not have any logic to process record
		if (isAfterCurrentAggregate(record))
			return RecordPosition.AFTER;
		// if record belongs to current aggregate and was not counted yet, then we should count it
		if (recordForAggregation) {
			// if it was counted, then won't make sense count again
			if (isRepeatedRecord(record))
				return RecordPosition.SAME_BEFORE;
			processRecord(record);
		}
		return RecordPosition.SAME;
	}

	/**
	 * Time and sequence are combined into one point. Anything at or before the last processed
	 * point is a repeat. A negative sequence is never a repeat.
	 */
	protected boolean isRepeatedRecord(RecordData record) {
		int recSequence = record.getSequence();
		if (isFakeSequence(recSequence))
			return false;
		long recTime = record.getTime();
		return ChartingTimeSequenceUtils
				   .getTimeSequenceFromMillis(lastTime, this.lastSequence)
			   >= ChartingTimeSequenceUtils
				      .getTimeSequenceFromMillis(recTime, recSequence);
	}

	private boolean isInitiated() {
		return lastTime > 0;
	}

	/**
	 * Before means an earlier start time, or the same millisecond with a sequence below the last
	 * processed one.
	 */
	protected boolean isBeforeCurrentAggregate(RecordData record) {
		int recSequence = record.getSequence();
		if (isFakeSequence(recSequence))
			return false;
		long recTime = record.getTime();
		return recTime < getStartTime()
			   || (recTime == getStartTime() && recSequence < this.lastSequence);
	}

	protected boolean isAfterCurrentAggregate(RecordData record) {
		// The aggregate closes on crossing a rollover barrier or once ticksLimit records are
		// counted. With a limit of 0, every record after the opening one is AFTER.
		return isWalkOverRollover(record)
			   || recsCount >= ticksLimit;
	}

	/** Check if last processed tick was before current bar, so we have walked over rollover */
	public final boolean isWalkOverRollover(RecordData record) {
		return isWalkOverRollover(record.getTime());
	}

	private boolean isWalkOverRollover(long time) {
		// Only moving from before the barrier to at or after it counts as crossing.
		return lastTime < rightBarrierTime && time >= rightBarrierTime;
	}

	protected void processRecord(RecordData record) {
		lastTime = record.getTime();
		int sequence = record.getSequence();
		if (!isFakeSequence(sequence))
			lastSequence = sequence;
		recsCount++;
	}

    private static boolean isFakeSequence(int sequence) {
        return sequence < 0;
    }

	public long getLastTimePoint() {
		return ChartingTimeSequenceUtils.getTimeSequenceFromMillis(lastTime, lastSequence);
	}

	protected long getLastTime() {
		return lastTime;
	}

	@Override
	public String toString() {
		return super.toString() + "[symbol=" + symbol + "; sequence=" + aggregatedSequence +
			   "; ticks=" + recsCount + " ; ticksLimit=" + ticksLimit + "]";
	}
}
