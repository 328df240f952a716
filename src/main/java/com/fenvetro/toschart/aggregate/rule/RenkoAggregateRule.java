/*
 * Builds Renko bricks. The price bounds of the last finished brick, prevLow and prevHigh, stay
 * fixed while a brick grows, and a record falls outside the brick once it moves more than the
 * range beyond either bound. High, low, open and close are derived from the last price relative to
 * those bounds, with open and close swapped when walking backward.
 */
package com.fenvetro.toschart.aggregate.rule;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.aggregate.RecordData;

import org.jetbrains.annotations.NotNull;

public class RenkoAggregateRule extends PriceAggregateRule {
	private double prevHigh = Double.NaN;
	private double prevLow = Double.NaN;

	public RenkoAggregateRule(boolean forward, double range) {
		super(forward, range);
	}

	@Override
	public void next() {
		// getLow reads prevHigh, so the new high is held aside until prevLow is updated; writing
		// prevHigh first would feed the fresh value into getLow.
		double tmpPrevHigh = getHigh();
		this.prevLow = getLow();
		this.prevHigh = tmpPrevHigh;

		super.next();
	}

	@Override
	public double getEdgePrice(@NotNull RecordData nextRecord) {
		double price = nextRecord.getPrice();
		if (!isOutsideOfCurrentAggregate(price)) {
			throw new IllegalArgumentException("Renko Bars can't be finished before aggregate completion, but given price: " + price + ", prevLow: " + prevLow +
											   ", prevHigh: " + prevHigh + ", range: " + getRange());
		}
		// For example, with prevLow 100, prevHigh 102 and range 2, a price of 97 closes the brick
		// at 98 and a price of 105 closes it at 104.
		return price < prevLow ? (prevLow - getRange()) : prevHigh + getRange();
	}

	@Override
	public boolean isUnfinishedAggregateAllowed() {
		return isForward();
	}

	@Override
	public double getHigh() {
		// if price just going down, prevLow is maximum price
		if (TosMath.compare(getLastPrice(), prevLow) == -1)
			return prevLow;
		return getLastPrice();
	}

	@Override
	public double getLow() {
		// if price just going up, prevHigh is low price
		if (TosMath.compare(getLastPrice(), prevHigh) == 1)
			return prevHigh;
		return getLastPrice();
	}

	@Override
	public double getOpen() {
		// depends on direction
		return isForward() ? getAggregateStart() : getLastPrice();
	}

	@Override
	public double getClose() {
		// depends on direction
		return isForward() ? getLastPrice() : getAggregateStart();
	}

	@Override
	protected boolean isOutsideOfCurrentAggregate(double recordPrice) {
		return TosMath.compare(recordPrice - prevHigh, getRange()) == 1 ||
			   TosMath.compare(prevLow - recordPrice, getRange()) == 1;
	}

	@Override
	protected void startAggregate(@NotNull RecordData recordData) {
		super.startAggregate(recordData);
		// While either bound is still NaN no brick has finished yet, so the first price seeds both
		// bounds.
		if (Double.isNaN(prevHigh) || Double.isNaN(prevLow)) {
			prevHigh = recordData.getPrice();
			prevLow = recordData.getPrice();
		}
	}

	private double getAggregateStart() {
		// if price moved down, prevLow was max
		if (TosMath.compare(getLastPrice(), prevLow) == -1) {
			return prevLow;
		} else if (TosMath.compare(getLastPrice(), prevHigh) == 1) { // if price moved up, prevHigh was min
			return prevHigh;
		}
		// otherwise start price equals last record price
		return getLastPrice();
	}

	@Override
	public String toString() {
		return "RenkoAggregateRule{" +
			   super.toString() +
			   ", prevHigh=" + prevHigh +
			   ", prevLow=" + prevLow +
			   "}";
	}
}
