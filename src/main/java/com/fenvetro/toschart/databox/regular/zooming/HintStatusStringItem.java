/*
 * Shows a hint telling the user how to move the mouse to zoom the chart. On each update it
 * recolors the label from the look-and-feel, then shows it only while zooming is of its initial
 * type and has a begin point. The message text depends on the axis scale mode in the chart
 * context's common style settings.
 */
package com.fenvetro.toschart.databox.regular.zooming;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.Zooming;

import javax.swing.JLabel;

public class HintStatusStringItem<L extends StatusStringLaf> extends StatusStringItem<JLabel, L> {

    private final static String TIME_ONLY_MESSAGE = LocalizerHook.getString_u(
        "toschart.databox.regular.zooming.HintStatusStringItem.MoveMouseAsideToZoom", "Move mouse aside to zoom chart");

    private final static String TIME_AND_PRICE_MESSAGE = LocalizerHook.getString_u(
        "toschart.databox.regular.zooming.HintStatusStringItem.MoveMouseToZoom", "Move mouse to zoom chart");

    private final ChartContext context;

    public HintStatusStringItem(ChartContext context) {
        super(new JLabel());
        this.context = context;
        // Starts hidden until an update finds a zoom of the initial type with a begin point.
        getComponent().setVisible(false);
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);

        // The color is applied before the visibility check, so it is already current when the
        // label next becomes visible.
        getOriginal().setForeground(laf.getStatusForeground());
        Zooming zooming = context.getZooming();
        boolean visible = zooming.isInitialType() && zooming.getBegin() != null;
        getComponent().setVisible(visible);

        if (!visible)
            return;

        // AUTO scale mode selects the time-only message; any other mode selects the time-and-price
        // message.
        boolean zoomOnlyTime = context.getCommonStyleSettings().getAxisScaleMode() == AxisScaleMode.AUTO;
        getOriginal().setText(zoomOnlyTime ? TIME_ONLY_MESSAGE : TIME_AND_PRICE_MESSAGE);
    }
}
