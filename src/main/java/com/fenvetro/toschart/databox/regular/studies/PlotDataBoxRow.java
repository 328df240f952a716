/*
 * Data box row for one ThinkScript plot: the name label shows the plot name and the value label
 * shows the plot's number at the chart item, set through StudiesDataBoxUtil.setPriceValue. The
 * plot's default color from its painting settings is applied first, and is replaced by the item's
 * own palette color when the value is a number and the item carries a color.
 */
package com.fenvetro.toschart.databox.regular.studies;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.SingleItemDataBoxRow;
import com.fenvetro.toschart.databox.regular.StudiesDataBoxUtil;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Stores plot value.
 */
public class PlotDataBoxRow<L extends DataBoxLafOwner & PaletteLafOwner> extends SingleItemDataBoxRow<L> {
    private final JLabel name = new JLabel();
    private final ThinkscriptPlotModel plotModel;
    /**
     * Captured once at construction and turned into an actual Color through the palette look and
     * feel on every update.
     */
    private final PaletteBasedColor defaultColor;
    private final ValueLabel valueLabel;

    public PlotDataBoxRow(ThinkscriptPlotModel plotModel, ChartFormatter chartFormatter) {
        super(chartFormatter);
        this.plotModel = plotModel;
        name.setText(plotModel.getName());
        valueLabel = new ValueLabel();
        defaultColor = plotModel.getPaintingSettings().getColor();
    }

    @Override
    public JComponent getNameComponent() {
        return name;
    }

    @Override
    public JComponent getValueComponent() {
        return valueLabel;
    }

    @Override
    protected void update(ChartItem chartItem, ChartFormatter formatter, L laf) {
        // Both labels get the default color before the value check, so a NaN value leaves the row
        // in the plot's default color.
        final Color naturalColor = defaultColor.getColor(laf.getPaletteLookAndFeel());
        valueLabel.installLaf(laf.getFractionalPipsLookAndFeel());
        name.setForeground(naturalColor);
        valueLabel.setForeground(naturalColor);

        // setPriceValue is called with NaN as well; only the per-item color lookup below is
        // skipped for it.
        final double value = chartItem.getValue(plotModel.getValuesKey());
        StudiesDataBoxUtil.setPriceValue(value, formatter, valueLabel, plotModel);
        if (Double.isNaN(value)) {
            return;
        }
        final PaletteBasedColor coloredColor = chartItem.getValue(plotModel.getColorKey());
        // A null color from the item means it has no color of its own, and the default set above
        // stays.
        if (coloredColor != null) {
            final Color valueColor = coloredColor.getColor(laf.getPaletteLookAndFeel());
            valueLabel.setForeground(valueColor);
            name.setForeground(valueColor);
        }
    }
}
