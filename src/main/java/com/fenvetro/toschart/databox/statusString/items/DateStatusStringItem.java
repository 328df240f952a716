/*
 * Status-bar item that shows the time of the chart item under the crosshair, after a localized
 * label, formatted by the ChartFormatter given at construction.
 */
package com.fenvetro.toschart.databox.statusString.items;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;

public class DateStatusStringItem<L extends StatusStringLaf> extends ValueStatusStringItem<L> {

    private static final String DATE_STATUS_STRING_LABEL = LocalizerHook.getString_u(
            "toschart.databox.statusString.items.DateStatusStringItem.DateStatusStringLabel", "D: ");

    private final ChartFormatter formatter;

    public DateStatusStringItem(ChartFormatter formatter) {
        super(DATE_STATUS_STRING_LABEL);
        this.formatter = formatter;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // The superclass resets the value colors to the status foreground before the text is
        // replaced.
        super.update(chartItem, mousePoint, laf);

        String text = getText(chartItem, formatter);
        valueLabel.setValue(text);
    }

    /**
     * Static so other code can format a time the same way; a null item yields the NaN placeholder
     * instead of a formatted time.
     */
    public static String getText(ChartItem chartItem, ChartFormatter formatter) {
        String text = StringConstants.NAN_STRING;
        if (chartItem != null)
            text = formatter.formatTime(chartItem.getTime());
        return text;
    }

}
