/*
 * Stores ten filter settings given to the constructor and returns each unchanged from its getter;
 * nothing is validated or derived, and with all fields final the values never change after
 * construction.
 */
package com.fenvetro.toschart.common.filters;

/**
 * Immutable holder of filtering parameters.
 */
public class FilterParametersImpl implements FilterParameters {

	/**
	 * Forex and options filtering are plain flags with no threshold of their own.
	 */
	private final boolean filteringForexEnabled;

	private final boolean filteringOptionsEnabled;

	/**
	 * The time flag pairs with timeDeviation; bid-ask and price below each pair a flag with a time
	 * frame and a deviation.
	 */
	private final boolean filteringTimeEnabled;

	private final long timeDeviation;

	private final boolean filteringBidAskEnabled;

	private final long bidAskTimeFrame;

	private final double bidAskDeviation;

	private final boolean filteringPriceEnabled;

	private final long priceTimeFrame;

	private final double priceDeviation;

	/**
	 * Constructs FilterParametersImpl with provided filtering parameters.
	 */
	public FilterParametersImpl(final boolean filteringForexEnabled, final boolean filteringOptionsEnabled,
		  final boolean filteringTimeEnabled, final long timeDeviation,
		  final boolean filteringBidAskEnabled, final long bidAskTimeFrame, final double bidAskDeviation,
		  final boolean filteringPriceEnabled, final long priceTimeFrame, final double priceDeviation) {
		super();
		// Arguments are positional and several share numeric types, and a long also converts to a
		// double parameter, so swapping a time frame with a deviation compiles without error.
		this.filteringForexEnabled = filteringForexEnabled;
		this.filteringOptionsEnabled = filteringOptionsEnabled;
		this.filteringTimeEnabled = filteringTimeEnabled;
		this.timeDeviation = timeDeviation;
		this.filteringBidAskEnabled = filteringBidAskEnabled;
		this.bidAskTimeFrame = bidAskTimeFrame;
		this.bidAskDeviation = bidAskDeviation;
		this.filteringPriceEnabled = filteringPriceEnabled;
		this.priceTimeFrame = priceTimeFrame;
		this.priceDeviation = priceDeviation;
	}

	@Override
	public boolean isFilteringForexEnabled() { return filteringForexEnabled; }

	@Override
	public boolean isFilteringOptionsEnabled() {
		return filteringOptionsEnabled;
	}

	@Override
	public boolean isFilteringTimeEnabled() {
		return filteringTimeEnabled;
	}

	@Override
	public long getTimeDeviation() {
		return timeDeviation;
	}

	@Override
	public boolean isFilteringBidAskEnabled() {
		return filteringBidAskEnabled;
	}

	/**
	 * The getter name differs from the field bidAskTimeFrame it returns.
	 */
	@Override
	public long getFilteringBidAskTimeFrame() {
		return bidAskTimeFrame;
	}

	@Override
	public double getBidAskDeviation() {
		return bidAskDeviation;
	}

	@Override
	public boolean isFilteringPriceEnabled() {
		return filteringPriceEnabled;
	}

	@Override
	public long getPriceTimeFrame() {
		return priceTimeFrame;
	}

	@Override
	public double getPriceDeviation() {
		return priceDeviation;
	}

}
