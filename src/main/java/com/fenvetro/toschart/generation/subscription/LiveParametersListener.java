/*
 * Two argument-free callbacks, so a listener must re-read the new values from the supplier.
 */
package com.fenvetro.toschart.generation.subscription;

public interface LiveParametersListener {

    void onPeriodChanged();

    void onTickerStateChanged();
}
