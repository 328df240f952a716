/*
 * Listens for property changes and, only for "timezone", walks every chart through
 * ChartGroupManager. It posts a layout-changed event to each chart's event manager, so all charts
 * lay out again under the new zone.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.Chart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**  Reacts to change of time zone auxiliary property, updating all charts. */
class GeneralTimeZoneListener implements PropertyChangeListener {
    /**
     * One visitor is built per listener and reused for each change; it ignores the parent group.
     */
    private final ChartVisitor chartRefresher = new ChartVisitor() {
        @Override public void visitChart(Chart chart, ChartGroup parentGroup) {
            chart.getContext().getEventManager().stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        }
    };

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Comparing from the literal side keeps a null property name from throwing; any other name
        // is ignored.
        if ("timezone".equals(evt.getPropertyName()))
            ChartGroupManager.getInstance().examineAllCharts(chartRefresher);
    }
}
