/*
 * Shows a "Date" row in the floating data box: a fixed name label and a value label holding the
 * formatted time of the current chart item. The two labels are created once and reused, and each
 * update only replaces the value text and recolors both labels.
 */
package com.fenvetro.toschart.databox.floating.rows;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.SingleItemDataBoxRow;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Commonly used for Date row in chart
 */
public class DateDataBoxRow<L extends DataBoxLafOwner> extends SingleItemDataBoxRow<L> {
    private final JLabel name = new JLabel(StringConstants.DATE_STRING);
    private final JLabel value = new JLabel(StringConstants.NAN_STRING);

    public DateDataBoxRow(ChartFormatter formatter) {
        super(formatter);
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
    protected void update(ChartItem chartItem, ChartFormatter formatter, L laf) {
        // Formatting is left to the formatter passed in; until the first update the value label
        // shows NAN_STRING.
        value.setText(formatter.formatTime(chartItem.getTime()));

        DataBoxLookAndFeel dataBoxLookAndFeel = laf.getDataBoxLookAndFeel();
        Color color = dataBoxLookAndFeel.getFloatingDataBoxOhlcValueColor();
        name.setForeground(color);
        value.setForeground(color);
    }
}
