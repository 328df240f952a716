/*
 * A fixed data-box item that shows one seasonality or average plot's value under its title. Each
 * update first runs the inherited update, then hides the name and value when the plot's value is
 * NaN, sets the formatted value and colors both with the plot's palette color.
 */
package com.fenvetro.toschart.seasonality.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.items.ValueFixedDataBoxItem;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotPaintingSettings;

import java.awt.Color;

public class SeasonalityFixedDataBoxItem<L extends DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner>
    extends ValueFixedDataBoxItem<L>
{
    private final RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> plot;
    private final ChartFormatter formatter;

    /**
     * Protected, so in this document only SeasonalityDataBoxProvider, in the same package, creates
     * these items.
     */
    protected SeasonalityFixedDataBoxItem(String title,
                                          RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> plot,
                                          ChartFormatter formatter)
    {
        super(title);
        this.plot = plot;
        this.formatter = formatter;
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // The inherited update runs first, so the visibility, value and colors set below are the
        // last ones applied.
        super.update(chartItem, mousePoint, laf);

        double price = chartItem.getValue(plot.getValuesKey());
        boolean isPriceNaN = Double.isNaN(price);

        // valueLabel and nameComponent are inherited from ValueFixedDataBoxItem.
        valueLabel.setVisible(!isPriceNaN);
        nameComponent.setVisible(!isPriceNaN);

        valueLabel.setValue(formatter.formatValue(price));

        // The color comes from the current palette on every update, so palette changes take effect
        // on the next update.
        final Color color = plot.getPaintingSettings().getColor().getColor(laf.getPaletteLookAndFeel());
        nameComponent.setForeground(color);
        valueLabel.setForeground(color);
    }
}
