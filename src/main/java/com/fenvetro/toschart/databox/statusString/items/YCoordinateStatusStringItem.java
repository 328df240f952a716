/*
 * Status-bar item that shows the vertical axis value under the crosshair, hidden unless the
 * crosshair lies in the current subgraph.
 */
package com.fenvetro.toschart.databox.statusString.items;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.Value;

/**
 * StatusStringItem that represents current vertical axes coordinate of the crosshair
*/
public class YCoordinateStatusStringItem<I extends IndicatorModel, L extends StatusStringLaf> extends ValueStatusStringItem<L> {

    private static final String Y_LABEL = LocalizerHook
            .getString_u("toschart.databox.statusString.items.YCoordinateStatusStringItem.YLabel", "Y: ");

    private final ConvertersAndFormatters converters;

    public YCoordinateStatusStringItem(ConvertersAndFormatters converters) {
        super(Y_LABEL);
        this.converters = converters;

        // Starts hidden so nothing shows before an update supplies a value.
        getComponent().setVisible(false);
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // The superclass first resets colors to the status foreground.
        super.update(chartItem, mousePoint, laf);

        Value value = null;
        if (mousePoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            ChartFormatter formatter = converters.getYFormatter(null);
            value = formatter.formatValue(mousePoint.getValue());
        }
        // A null value, from a crosshair outside the current subgraph or from the formatter, hides
        // the item; the label then keeps its last value, which is overwritten before it is shown
        // again.
        boolean isNull = value == null;
        getComponent().setVisible(!isNull);
        if (!isNull)
            valueLabel.setValue(value);
    }

}
