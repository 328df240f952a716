/*
 * Base for a data box row that pairs a fixed name label with a formatted value label for one
 * number, which a subclass reads from each chart item through extractValue. The final update hides
 * both labels when that number is NaN, and otherwise colors both from the item's own color value,
 * converted to a Color through the ColorConverter with the current look and feel.
 */
package com.fenvetro.toschart.databox.regular.studies;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.floating.SingleItemDataBoxRow;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Stores hloc values.
 */
public abstract class HlocDataBoxRow<C, L extends DataBoxLafOwner> extends SingleItemDataBoxRow<L> {
    protected final JLabel name = new JLabel();
    /**
     * Key of the per-item color value; C is whatever type the converter turns into a Color.
     */
    protected final ItemObjectKey<C> colorKey;
    protected final ValueLabel valueLabel;
    protected final ColorConverter<C, L> converter;

    protected HlocDataBoxRow(ItemObjectKey<C> colorKey, String nameString, ChartFormatter formatter, ColorConverter<C, L> converter) {
        super(formatter);
        this.converter = converter;
        this.valueLabel = new ValueLabel();
        this.colorKey = colorKey;
        this.name.setText(nameString);
    }

    @Override
    public JComponent getNameComponent() {
        return name;
    }

    @Override
    public JComponent getValueComponent() {
        return valueLabel;
    }

    /**
     * Final, so subclasses change only the extracted number and never the hide, style and color
     * steps.
     */
    @Override
    protected final void update(ChartItem chartItem, ChartFormatter formatter, L laf) {
        final double val = extractValue(chartItem);
        final boolean hasValue = !Double.isNaN(val);

        name.setVisible(hasValue);
        valueLabel.setVisible(hasValue);

        // Installed even when the row is hidden, so the value label is already styled when a later
        // item makes it visible again.
        valueLabel.installLaf(laf.getFractionalPipsLookAndFeel());

        if (!hasValue) {
            return;
        }

        // The color is read from each item, so the same row can change color from one bar to the
        // next.
        final Color defaultColor = converter.toColor(chartItem.getValue(colorKey), laf);
        name.setForeground(defaultColor);
        valueLabel.setForeground(defaultColor);
        valueLabel.setValue(formatter.formatValue(val));
    }

    protected abstract double extractValue(ChartItem chartItem);
}
