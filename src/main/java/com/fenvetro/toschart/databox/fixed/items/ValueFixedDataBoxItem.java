/*
 * Base for fixed data box items that pair a plain name label with a ValueLabel. The constructor
 * fixes the name text, and update only restyles: it installs the fractional pips look-and-feel on
 * the value label and colors both labels. Subclasses override update, call this version first, and
 * then set the value themselves. The component getters are final, so layout code always gets the
 * same two instances.
 */
package com.fenvetro.toschart.databox.fixed.items;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxProvider;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Fixed data box item that shows a value.
 *
 */
public abstract class ValueFixedDataBoxItem<L extends DataBoxLafOwner & FixedDataBoxLafOwner> implements FixedDataBoxItem<L> {
    protected final JLabel nameComponent = new JLabel();
    protected final ValueLabel valueLabel;

    protected ValueFixedDataBoxItem(String name) {
        // The colon is appended before the length limit is applied, so the limit covers the whole
        // label text, colon included.
        nameComponent.setText(UiUtils.trimToLength(name + ":", FixedDataBoxProvider.FIXED_MAX_TEXT_LENGTH));
        this.valueLabel = new ValueLabel();
    }

    @Override
    public final JComponent getNameComponent() {
        return nameComponent;
    }

    @Override
    public final JComponent getValueComponent() {
        return valueLabel;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // The look-and-feel is installed again on each update rather than once, so the value label
        // follows look-and-feel changes between updates.
        valueLabel.installLaf(laf.getFractionalPipsLookAndFeel());

        Color defaultColor = laf.getFixedDataBoxLaf().getFixedDataBoxOhlcColor();
        nameComponent.setForeground(defaultColor);
        valueLabel.setForeground(defaultColor);
    }
}
