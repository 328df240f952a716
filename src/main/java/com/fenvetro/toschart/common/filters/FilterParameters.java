/*
 * Read-only filter settings: flags for forex, options, time, bid-ask and price filtering, a
 * deviation for time, and a time frame and deviation for bid-ask and price.
 */
package com.fenvetro.toschart.common.filters;

/**
 * Filtering parameters.
 */
public interface FilterParameters {

	boolean isFilteringForexEnabled();

	boolean isFilteringOptionsEnabled();

	boolean isFilteringTimeEnabled();

	long getTimeDeviation();

	boolean isFilteringBidAskEnabled();

	long getFilteringBidAskTimeFrame();

	double getBidAskDeviation();

	boolean isFilteringPriceEnabled();

	long getPriceTimeFrame();

	double getPriceDeviation();

}
