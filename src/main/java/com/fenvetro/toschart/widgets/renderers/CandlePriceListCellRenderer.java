/*
 * Renders candle price types in a list by their localized names. It reuses the label from the
 * generic renderer, which already carries the selection colors, and changes only its text.
 */
package com.fenvetro.toschart.widgets.renderers;

import com.fenvetro.toschart.facade.StringConstants;
import com.dxfeed.event.candle.CandlePrice;

import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows each price type by its localized name.
 */
public class CandlePriceListCellRenderer extends GenerifiedBaseListCellRenderer<CandlePrice> {

    @Override
    public JLabel getListCellRendererComponent(JList<? extends CandlePrice> list, CandlePrice value, int index,
                                               boolean isSelected, boolean cellHasFocus) {
        JLabel label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // For a null value the label keeps the text the delegate renderer set.
        if (value != null) {
            label.setText(StringConstants.localize(value));
        }
        return label;
    }
}
