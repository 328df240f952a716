package com.fenvetro.toschart.aggregate.rule;

import com.fenvetro.tos.qdext.ThinkorswimHistorySubscriptionFilter;
import com.fenvetro.toschart.aggregate.RecordData;
import com.fenvetro.toschart.aggregate.SimpleRecordData;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for aggregate rules controlling limits of aggregate by
 * predefined price limits
 */
public abstract class PriceAggregateRule extends AggregateRuleBase {
	private static final long serialVersionUID = 1;
	/**
	 * Backward sequences count down from this value, one step per next(). Forward sequences start
	 * at 0 and count up.
	 */
	private static final int INITIAL_SEQUENCE_BACKWARD = ThinkorswimHistorySubscriptionFilter.TRADE_AND_TRADE_HISTORY_MAX_RECORD_COUNT;
	private static final int INITIAL_SEQUENCE_FORWARD = 0;

    /**
     * A negative sequence cannot be used for ordering. Comparisons then rely on time alone.
     */
    private static boolean isFakeSequence(int sequence) {
        return sequence < 0;
    }

	private final boolean forward;

	private final double range;

	private double lastPrice = Double.NaN;

	private long firstTime;
	private int firstSequence;
	private long lastTime;
	private int lastSequence;

	private boolean initialized;

	private int prevAggregateSequence;
	private long prevAggregateTime;

	private int aggregateSequence;

	protected PriceAggregateRule(boolean forward, double range) {
		this.forward = forward;
		this.range = range;
		// This runs from the super constructor, before subclass field initializers. Overrides of
		// resetCurrentAggregateData must not depend on subclass fields already being set.
		reset();
	}

	// =========================================================================
	// Public interface
	// =========================================================================

	@Override
	public void reset() {
		prevAggregateSequence = 0;
		prevAggregateTime = 0;

		resetCurrentAggregateData();
	}

	@Override
	public void next() {
		// Save the sequence and start time before resetting, because the reset clears both. The
		// new sequence is derived from the saved one.
		prevAggregateSequence = aggregateSequence;
		prevAggregateTime = getStartTime();

		resetCurrentAggregateData();

		aggregateSequence = forward ? prevAggregateSequence + 1 : prevAggregateSequence - 1;
	}

	@Override
	public void next(@NotNull RecordData recordData) {
		// The record becomes the first one of the new aggregate. processRecord sees initialized
		// false and calls startAggregate.
		next();
		processRecord(recordData);
	}

	@Override
	public void prev(long recTime) {
		throw new UnsupportedOperationException("External backward aggregation is not supported");
	}

	@Override
	public boolean isSameAggregateBackwards(long time) {
		throw new UnsupportedOperationException("External backward aggregation is not supported");
	}

	@Override
	public final int getSequence() {
		// aggregate sequence is not set in the same method, because interval aggregate may be initialized on first processed record
		return this.aggregateSequence;
	}

	@Override
	public RecordPosition belongsToSameAggregate(@NotNull RecordData recordData, boolean recordForAggregation) {
		// The first record on an uninitialized rule opens the aggregate and is processed there.
		// recordForAggregation is forced off so the record is not counted twice. The order of
		// checks matters: first record, then last counted record, then price limit.
		if (!initialized) {
			next(recordData);
			recordForAggregation = false;
		}
		// if record is before current aggregate, we doesn't want count it for aggregation
		if (isRecordBefore(recordData, firstTime, firstSequence))
			return RecordPosition.BEFORE;
		// if record is in current aggregate but was already counted, it will make no sense to count in again
		if (isRecordBefore(recordData, lastTime, lastSequence))
			return RecordPosition.SAME_BEFORE;
		// if we are outside current aggregate, we do not have any logic to process record
		if (isOutsideOfCurrentAggregate(recordData.getPrice()))
			return RecordPosition.AFTER;
		// if record belongs to current aggregate and was not counted yet, we should count it
		if (recordForAggregation) {
			processRecord(recordData);
		}
		return RecordPosition.SAME;
	}

	/**
	 * Adds a synthetic record at the next record's time and sequence, with its price clipped by
	 * getEdgePrice. The caller gets back what was added as the aggregate's final point.
	 */
	public RecordData finish(@NotNull RecordData nextRecord) {
		double edgePrice = getEdgePrice(nextRecord);
		SimpleRecordData edgeData = new SimpleRecordData(nextRecord.getTime(), nextRecord.getSequence(), edgePrice);
		processRecord(edgeData);
		return edgeData;
	}

	public boolean isForward() {
		return forward;
	}

	public abstract double getEdgePrice(@NotNull RecordData nextRecord);

	public abstract boolean isUnfinishedAggregateAllowed();

	public abstract double getHigh();

	public abstract double getLow();

	public abstract double getOpen();

	public abstract double getClose();

	// =========================================================================
	// Processing logic
	// =========================================================================

	/** Collect data for merging with current aggregate */
	public void processRecord(@NotNull RecordData recordData) {
		// check sanity
		assert !initialized || belongsToSameAggregate(recordData, false) == RecordPosition.SAME;
		// The first processed record fixes the start time, first time and first sequence.
		if (!initialized)
			startAggregate(recordData);

		long currentRecordTime = recordData.getTime();
		if (!forward) // since the beginning of the aggregate is the last processedRecord, we need to promote start time to new record
			setStartTime(currentRecordTime);
		this.lastTime = currentRecordTime;
		this.lastSequence = recordData.getSequence();
		this.lastPrice = recordData.getPrice();
	}

	protected abstract boolean isOutsideOfCurrentAggregate(double recordPrice);

	// =========================================================================
	// Private methods
	// =========================================================================

	protected void resetCurrentAggregateData() {
		setStartTime(0);
		aggregateSequence = forward ? INITIAL_SEQUENCE_FORWARD : INITIAL_SEQUENCE_BACKWARD;

		lastTime = 0;
		lastSequence = 0;
		firstSequence = 0;
		firstTime = 0;

		initialized = false;
		lastPrice = Double.NaN;
	}

	protected void startAggregate(@NotNull RecordData recordData) {
		long currentRecordTime = recordData.getTime();
		setStartTime(currentRecordTime);
		firstTime = currentRecordTime;
		firstSequence = recordData.getSequence();

		initialized = true;
		lastPrice = recordData.getPrice();
		// The forward sequence keeps the value from next() only when the new aggregate starts at
		// the same time as the previous one. Example: previous sequence 2 at time T, so next()
		// gives 3. A first record at T keeps 3, while any other time resets it to 0.
		if (forward && currentRecordTime != prevAggregateTime)
			aggregateSequence = 0;
	}

	/**
	 * "Before" follows the walk direction, so backward mirrors the comparisons. On equal times the
	 * sequences decide. Example: forward, time 100 seq 5, then a record at 100 with seq 3 is
	 * before, and one with seq -1 is not.
	 */
	private boolean isRecordBefore(RecordData recordToCheck, long time, int sequence) {
		long recordTime = recordToCheck.getTime();
		boolean strictlyBefore = forward ? recordTime < time : time < recordTime;
		if (strictlyBefore)
			return true;
		boolean strictlyAfter = forward ? time < recordTime : recordTime < time;
		if (strictlyAfter)
			return false;
		int recordSequence = recordToCheck.getSequence();
		if (isFakeSequence(recordSequence) || isFakeSequence(sequence)) {
			return false;
		}
		return forward ? recordSequence < sequence : sequence < recordSequence;
	}

	@Override
	public String toString() {
		return super.toString() + ", forward=" + forward + ", range=" + range + ", aggregateSequence=" + aggregateSequence + ", prevAggregateSequence=" + prevAggregateSequence + ", lastTime=" + lastTime + ", lastSequence=" + lastSequence + ", lastPrice=" + lastPrice + ", firstTime=" + firstTime + ", firstSequence=" + firstSequence + ", initialized=" + initialized;
	}

	public final double getRange() {
		return range;
	}

	public final double getLastPrice() {
		return lastPrice;
	}

	public final boolean isInitialized() {
		return initialized;
	}
}
