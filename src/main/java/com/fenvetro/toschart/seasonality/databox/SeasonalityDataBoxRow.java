/*
 * A floating data-box row showing a title label and a ValueLabel for one yearly or average
 * seasonality plot. The title is set once at construction. Each update reads the plot's value from
 * the given chart item, hides both components when it is NaN, formats the value and colors both
 * components from the current palette.
 */
package com.fenvetro.toschart.seasonality.databox;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotPaintingSettings;
import com.fenvetro.toschart.widgets.ValueLabel;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SeasonalityDataBoxRow<L extends DataBoxLafOwner & PaletteLafOwner>
    implements FloatingDataBoxRow<L>
{
    private final JLabel name = new JLabel();
    private final ValueLabel value;
    private final RegularPlotModel<PaletteBasedColor,SeasonalityPlotPaintingSettings> plotModel;
    private final ChartFormatter formatter;

    public SeasonalityDataBoxRow(String title, RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> plotModel,
         ChartFormatter formatter)
    {
        this.formatter = formatter;
        this.plotModel = plotModel;
        this.value = new ValueLabel();

        name.setText(title);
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
        // The value is formatted and styled even when NaN, so the hidden label still receives that
        // value.
        double price = chartItem.getValue(plotModel.getValuesKey());
        boolean visible = !Double.isNaN(price);
        value.setVisible(visible);
        name.setVisible(visible);

        value.setValue(formatter.formatValue(price));
        // The fractional-pips look is installed again on every update, so laf changes show up on
        // the next update.
        value.installLaf(laf.getFractionalPipsLookAndFeel());

        // The color is resolved against the palette on each update rather than cached, so a
        // palette switch recolors the row.
        final Color color = plotModel.getPaintingSettings().getColor().getColor(laf.getPaletteLookAndFeel());
        name.setForeground(color);
        value.setForeground(color);
    }
}
