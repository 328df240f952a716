/*
 * Adds a setter for the subscription key to FredSubscriptionProvider.
 */
package com.fenvetro.toschart.fred.dataprovider;

import com.fenvetro.toschart.fred.ui.chart.FredSubscriptionProvider;

public interface FredSubscriptionMutableModel extends FredSubscriptionProvider {
	void setSubscriptionKey(FredSubscriptionKey subscriptionKey);
}
