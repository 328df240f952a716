/*
 * Routes an aggregation name to one of three subclass callbacks: tick, intraday time period, or
 * daily period.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

public abstract class AggregateVisitor {

	public abstract void visitTick();
	
	public abstract void visitMinute();
	
	public abstract void visitDay();
	
	public void process(String aggregateName) {
		ChartAggregationPeriod p = ChartAggregationPeriod.getAggregationPeriod(aggregateName);
		// Tick is tested first, and a period matching none of the three cases calls nothing.
		if (p.isTick()) {
			visitTick();
		} else if (p.isTime() && p.isIntraday()) {
			visitMinute();
		} else if (p.isDaily()) {
			visitDay();
		}
	}
}
