package com.fenvetro.toschart.aggregate.rule;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.aggregate.RecordData;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of AggregateRule for RangeBars
 */
public class RangeAggregateRule extends PriceAggregateRule {
	/**
	 * Infinities make the first Math.min and Math.max take the record's price.
	 */
	private double minPrice = Double.POSITIVE_INFINITY;
	private double maxPrice = Double.NEGATIVE_INFINITY;
	private double firstPrice = Double.NaN;

	public RangeAggregateRule(boolean forward, double range) {
		super(forward, range);
	}

	// =========================================================================
	// Public interface
	// =========================================================================

	@Override
	public void next(@NotNull RecordData recordData) {
		super.next(recordData);
		firstPrice = recordData.getPrice();
	}

	@Override
	public void processRecord(@NotNull RecordData recordData) {
		super.processRecord(recordData);
		double price = recordData.getPrice();
		minPrice = Math.min(price, minPrice);
		maxPrice = Math.max(price, maxPrice);
	}

	@Override
	public double getEdgePrice(@NotNull RecordData nextRecord) {
		// A price inside the range is used as is. Otherwise the bar is filled exactly to range
		// from its opposite extreme. Example: min 10, max 10.5, range 1. Price 9 gives 9.5, and
		// price 12 gives 11.
		double recordPrice = nextRecord.getPrice();
		if (!isOutsideOfCurrentAggregate(recordPrice))
			return recordPrice;

		// If newPrice is less then current min price it was counted as low price, otherwise it was counted as high
		// one. In both cases current aggregate was filled to the barrier price and edgePrice should be multiplied by
		// aggregate range
		if (recordPrice < minPrice) {
			return maxPrice - getRange();
		} else {
			return minPrice + getRange();
		}
	}

	@Override
	public boolean isUnfinishedAggregateAllowed() {
		return true;
	}

	@Override
	public double getHigh() {
		return maxPrice;
	}

	@Override
	public double getLow() {
		return minPrice;
	}

	/**
	 * Backward, the first processed record is the latest in time, so it is the close. The last
	 * processed record is the open.
	 */
	@Override
	public double getOpen() {
		// depends on direction
		return isForward() ? firstPrice : getLastPrice();
	}

	@Override
	public double getClose() {
		// depends on direction
		return isForward() ? getLastPrice() : firstPrice;
	}

	@Override
	protected boolean isOutsideOfCurrentAggregate(double recordPrice) {
		// A record is outside only when it would stretch high minus low strictly beyond range. A
		// spread equal to range stays inside. With no records yet, both differences are minus
		// infinity, so nothing is outside.
		return TosMath.compare(maxPrice - recordPrice, getRange()) == 1 ||
			   TosMath.compare(recordPrice - minPrice, getRange()) == 1;
	}

	@Override
	protected void resetCurrentAggregateData() {
		super.resetCurrentAggregateData();
		minPrice = Double.POSITIVE_INFINITY;
		maxPrice = Double.NEGATIVE_INFINITY;
		firstPrice = Double.NaN;
	}

	@Override
	protected void startAggregate(@NotNull RecordData recordData) {
		super.startAggregate(recordData);
		firstPrice = recordData.getPrice();
	}

	@Override
	public String toString() {
		return "RangeAggregateRule{" +
			   super.toString() +
			   ", minPrice=" + minPrice +
			   ", maxPrice=" + maxPrice +
			   ", firstPrice=" + firstPrice + "}";
	}

}
