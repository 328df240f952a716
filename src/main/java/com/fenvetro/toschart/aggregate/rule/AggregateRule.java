package com.fenvetro.toschart.aggregate.rule;

import com.fenvetro.toschart.aggregate.RecordData;

/**
 * Rule for aggregation of {@link RecordData RecordData}
 */
public interface AggregateRule {
	/**
	 * Position of a record relative to the current aggregate. In the rules here, a record is added
	 * to the aggregate only when a call with recordForAggregation true returns SAME. SAME_BEFORE
	 * marks a record already counted, and AFTER tells the caller to close the aggregate.
	 */
	enum RecordPosition {
		/** Belongs to previous aggregate period */
		BEFORE,
		/** Belongs to same aggregate period */
		SAME,
		/** Belongs to same aggregate period, but was already processed */
		SAME_BEFORE,
		/** Belongs to next aggregate period */
		AFTER
	}

	// =========================================================================
	// Walk forward interface
	// =========================================================================

	/** Start time of current aggregate */
	long getStartTime();

	/** Sequence number of current aggregate */
	int getSequence();

	/** Go to next interval without adding record */
	void next();

	/** Go to next interval on given record */
	void next(RecordData recordData);

	/**
	 * Check if recordData is not from previous interval and predict position of recordData relative to current
	 * @param recordData record to check
	 * @param recordForAggregation true if recordData should be recorded in aggregate, false - just check
	 */
	RecordPosition belongsToSameAggregate(RecordData recordData, boolean recordForAggregation);

	// =========================================================================
	// Walk back interface
	// =========================================================================

	/** Update current record for prev interval */
	void prev(long recTime);

	/** Check if given time belongs to same aggregate */
	boolean isSameAggregateBackwards(long recTime);

	// =========================================================================
	// Common interface
	// =========================================================================

	/** Reset to initial state */
	void reset();

	/** Make a copy for parallel processing */
	AggregateRule createCopy();
}
