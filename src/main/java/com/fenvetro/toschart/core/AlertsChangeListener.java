/*
 * Callback receiving the charted orders that represent alerts after they change.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.facade.ChartedOrder;

import java.util.Collection;

public interface AlertsChangeListener {
    void onAlertsChange(Collection<ChartedOrder> alerts);
}
