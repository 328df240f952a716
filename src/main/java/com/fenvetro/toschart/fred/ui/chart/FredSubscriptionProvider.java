/*
 * Gives read access to the current FRED subscription key and lets callers register for changes to
 * it.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.fred.dataprovider.FredSubscriptionKey;

import org.jetbrains.annotations.NotNull;

public interface FredSubscriptionProvider {
    @NotNull
    FredSubscriptionKey getSubscriptionKey();

    void addSubscriptionListener(ModelListener<FredSubscriptionKey> listener);
}
