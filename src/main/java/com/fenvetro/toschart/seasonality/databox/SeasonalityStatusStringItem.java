/*
 * Shows one seasonality plot's value at the crosshair in the status string. On each update it
 * reads the plot's value from the hovered chart item, hides the entry when that value is missing,
 * tints it with the plot's palette color and writes the formatted number into the value label. The
 * title gets ": " appended so the entry reads as title followed by value.
 */
package com.fenvetro.toschart.seasonality.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.items.ValueStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotPaintingSettings;

public class SeasonalityStatusStringItem<L extends StatusStringLaf & PaletteLafOwner> extends ValueStatusStringItem<L> {
    private final RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> plot;
    private final ChartFormatter formatter;

    protected SeasonalityStatusStringItem(
        String title,
        RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> plot,
        ChartFormatter formatter
    ) {
        // The separator is added once here, so callers pass the bare title.
        super(title + ": ");
        this.plot = plot;
        this.formatter = formatter;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);

        // NaN means the hovered item has no value for this plot; the component is hidden, but the
        // color and label are still updated with the NaN value.
        double price = chartItem.getValue(plot.getValuesKey());
        boolean visible = !Double.isNaN(price);
        getComponent().setVisible(visible);

        setColor(plot.getPaintingSettings().getColor().getColor(laf.getPaletteLookAndFeel()), laf);

        Value value = formatter.formatValue(price);
        valueLabel.setValue(value);
    }
}
