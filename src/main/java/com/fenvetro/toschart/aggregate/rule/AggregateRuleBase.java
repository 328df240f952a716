/*
 * Holds the start time shared by the aggregate rules and returns zero as the default sequence.
 * Copies come from Object.clone, which gives a shallow field-by-field copy.
 */
package com.fenvetro.toschart.aggregate.rule;

import com.fenvetro.tos.chartdata.ChartDataUtils;

import java.io.Serializable;

/**
 * Base aggregate rule with start time support
 */
public abstract class AggregateRuleBase implements AggregateRule, Cloneable, Serializable {
	private static final long serialVersionUID = -1159113955460211424L;

	/** Start time of current aggregation interval */
	private long startTime;

	@Override
	public final long getStartTime() {
		return startTime;
	}

	@Override
	public int getSequence() {
		return 0;
	}

	protected final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final AggregateRule createCopy() {
		try {
			// The class implements Cloneable, so clone cannot throw here and the catch branch is
			// never reached.
			return (AggregateRule)clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("never happen thing");
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(at " + ChartDataUtils.formatSimpleDateTime(getStartTime()) + ")";
	}
}
