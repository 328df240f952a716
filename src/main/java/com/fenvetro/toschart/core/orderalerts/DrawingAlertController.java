/*
 * Handles mouse input for a drawing alert. A left click on its close icon cancels the alert
 * through the configuration provider and tells the market configuration controller that charted
 * orders changed. The activation and passivation hooks do nothing.
 */
package com.fenvetro.toschart.core.orderalerts;

import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.model.Utils;

import java.awt.event.MouseEvent;

public class DrawingAlertController extends ModifiablePaintableController<DrawingAlertPaintable> {

    protected DrawingAlertController(DrawingAlertPaintable modifiablePaintable) {
        super(modifiablePaintable);
    }

    @Override
    public void activatePaintable() {
    }

    @Override
    public void passivate() {
    }

    @Override
    public void passivatePaintable() {
    }


    @Override
    public void processMouseEvent(MouseEvent e, Chart chart) {
        // Only completed left clicks count. The event is consumed after a cancel, so later
        // handlers skip it.
        if (Utils.isLeftButtonEvent(e) && e.getID() == MouseEvent.MOUSE_CLICKED) {
            final DrawingAlertPaintable drawingAlert = getModifiablePaintable();
            if (drawingAlert.isMouseOverCloseIcon(e.getPoint(), drawingAlert.getIndicatorPanel())) {
                cancelDrawingAlert(e, drawingAlert);
                chart.getMarketConfigurationController().onChartedOrdersChanged();
                e.consume();
            }
        }
    }

    private void cancelDrawingAlert(MouseEvent e, DrawingAlertPaintable drawingAlert) {
        // A grouped alert opens the cancel-alerts popup for all of its ids; a single alert is
        // deleted directly by its id.
        if (drawingAlert.isGrouped()) {
            getContext().getConfigurationProvider().showCancelAlertsPopup(e, drawingAlert.getIds());
        } else {
            getContext().getConfigurationProvider().deleteDrawingAlert(drawingAlert.getId());
        }
    }

    @Override
    protected ChartContext getContext() {
        return getModifiablePaintable().getContext();
    }
}
