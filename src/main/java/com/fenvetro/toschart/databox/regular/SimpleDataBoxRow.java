/*
 * Floating data box row that shows one thinkscript plot as a name label and a value label.
 * Subclasses supply the name text through getText and may override calculateColor or setValue. On
 * each update the name text is refreshed, the value label gets the fractional-pips look and the
 * plot's value, and both labels take one color: the item's palette color at the plot's color key
 * if present, otherwise the plot's static painting color.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.SingleItemDataBoxRow;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class SimpleDataBoxRow<L extends DataBoxLafOwner & PaletteLafOwner> extends SingleItemDataBoxRow<L> {
    private final ValueLabel value;
    private final JLabel name = new JLabel();
    protected final ThinkscriptPlotModel plot;

    protected SimpleDataBoxRow(ThinkscriptPlotModel plot, ChartFormatter formatter) {
        super(formatter);
        this.plot = plot;
        value = new ValueLabel();
    }

    @Override
    public JComponent getNameComponent() {
        return name;
    }

    @Override
    public JComponent getValueComponent() {
        return value;
    }

    protected abstract String getText();

    /**
     * A non-null color from the chart item wins. Only when it is null is the plot's configured
     * palette color resolved against the current laf.
     */
    protected Color calculateColor(Color color, L laf) {
        if (color != null)
            return color;
        return plot.getPaintingSettings().getColor().getColor(laf.getPaletteLookAndFeel());
    }

    @Override
    protected void update(ChartItem dataItem, ChartFormatter formatter, L laf) {
        name.setText(getText());
        // The look is installed on the value label before setValue writes the new value into it.
        value.installLaf(laf.getFractionalPipsLookAndFeel());
        setValue(dataItem, formatter, value);
        PaletteBasedColor paletteBasedColor = dataItem.getValue(plot.getColorKey());
        Color color = paletteBasedColor == null ? null : paletteBasedColor.getColor(laf.getPaletteLookAndFeel());
        color = calculateColor(color, laf);
        name.setForeground(color);
        value.setForeground(color);
    }

    protected void setValue(ChartItem dataItem, ChartFormatter formatter, ValueLabel value) {
        StudiesDataBoxUtil.setPriceValue(dataItem.getValue(plot.getValuesKey()), formatter, value, plot);
    }
}
