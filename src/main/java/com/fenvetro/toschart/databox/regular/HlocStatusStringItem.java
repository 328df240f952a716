/*
 * Status string entry for one HLOC-style number, which the subclass picks through extractValue.
 * update refreshes the base item and hides the entry when the number is NaN. It then writes the
 * formatted value and, if the chart item carries a palette color under colorKey, recolors the
 * value through setColor.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.items.ValueStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;

import java.awt.Color;

/**
 * The status string item that renders HLOC values.
 */
public abstract class HlocStatusStringItem<L extends StatusStringLaf & PaletteLafOwner> extends ValueStatusStringItem<L> {

    protected final ItemObjectKey<PaletteBasedColor> colorKey;
    protected final ChartFormatter formatter;

    protected HlocStatusStringItem(String labelText, ItemObjectKey<PaletteBasedColor> colorKey, ChartFormatter formatter) {
        super(labelText);
        this.colorKey = colorKey;
        this.formatter = formatter;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);
        double value = extractValue(chartItem);
        boolean hasValue = !Double.isNaN(value);
        getComponent().setVisible(hasValue);
        if (!hasValue)
            return;
        valueLabel.setValue(formatter.formatValue(value));
        // No recoloring happens when colorKey is null or the item holds no color, so the label
        // keeps the color it already had.
        if (colorKey != null && chartItem.getValue(colorKey) != null)
            setColor(chartItem.getValue(colorKey).getColor(laf.getPaletteLookAndFeel()), laf);
    }

    /**
     * A null color falls back to the status string price color. The value label also gets the
     * fractional pips look and feel, while the original label is set to the status foreground.
     */
    @Override
    protected void setColor(Color color, L laf) {
        if (color == null)
            color = laf.getStatusStringPriceColor();
        valueLabel.installLaf(laf.getFractionalPipsLookAndFeel());
        valueLabel.setForeground(color);
        getOriginal().setForeground(laf.getStatusForeground());
    }

    protected abstract double extractValue(ChartItem chartItem);
}
