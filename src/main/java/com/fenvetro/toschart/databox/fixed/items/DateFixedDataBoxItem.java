/*
 * Shows the date of a chart item as a name/value pair of labels in the fixed data box. The name
 * label's text is set once, and the value label shows the NaN placeholder until the first update.
 * Each update writes the item's time, formatted by the given formatter, into the value label and
 * paints both labels in the fixed data box OHLC color taken from the look-and-feel.
 */
package com.fenvetro.toschart.databox.fixed.items;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Fixed data box item that shows the date of the chart item.
 *
 */
public class DateFixedDataBoxItem<L extends FixedDataBoxLafOwner> implements FixedDataBoxItem<L> {
    private final JLabel name = new JLabel(StringConstants.DATE_STRING);
    /**
     * Keeps the NaN placeholder text until update is called with a chart item.
     */
    private final JLabel value = new JLabel(StringConstants.NAN_STRING);
    private final ChartFormatter formatter;

    public DateFixedDataBoxItem(ChartFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public JComponent getNameComponent() {
        return name;
    }

    @Override
    public JComponent getValueComponent() {
        return value;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // Formats the item's time with the formatter supplied at construction; the date text is
        // never trimmed to a maximum length.
        value.setText(formatter.formatTime(chartItem.getTime()));

        // The color is read from the look-and-feel passed in on every update, so a theme change
        // shows on the next update.
        Color color = laf.getFixedDataBoxLaf().getFixedDataBoxOhlcColor();
        name.setForeground(color);
        value.setForeground(color);
    }
}
