/*
 * Listens for property changes and, only for "showLogo", walks every chart through
 * ChartGroupManager. It posts a full-repaint event to each chart so the logo appears or disappears
 * everywhere.
 */
package com.fenvetro.toschart.facade;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.Chart;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**  Reacts to change of logo visibility property, repainting all charts. */
public class LogoVisibilityListener implements PropertyChangeListener {
    /**
     * One visitor is built per listener and reused; the parent group is not used.
     */
    private final ChartVisitor chartRefresher = new ChartVisitor() {
        @Override public void visitChart(Chart chart, ChartGroup parentGroup) {
            chart.getContext().getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
        }
    };

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // A null or different property name is ignored without error.
        if ("showLogo".equals(evt.getPropertyName()))
            ChartGroupManager.getInstance().examineAllCharts(chartRefresher);
    }
}
