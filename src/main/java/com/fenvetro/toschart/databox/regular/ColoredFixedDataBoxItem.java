/*
 * Base for fixed databox rows whose name and value are drawn in a palette color. update asks the
 * subclass for a number through calculateValue and hides the row when it is NaN. Otherwise it
 * colors the name and value with calculateColor and writes the text through updateValue, which
 * subclasses may override to change how the number is shown.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.databox.fixed.items.ValueFixedDataBoxItem;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;

import java.awt.Color;

public abstract class ColoredFixedDataBoxItem<L extends DataBoxLafOwner & FixedDataBoxLafOwner & PaletteLafOwner>
    extends ValueFixedDataBoxItem<L>
{

    private final ItemObjectKey<PaletteBasedColor> colorKey;
    private final ChartFormatter formatter;
    /**
     * Optional fallback color; when null, the fixed databox OHLC color from the look and feel is
     * used instead.
     */
    private final PaletteBasedColor defaultColor;

    protected ColoredFixedDataBoxItem(String text, ChartFormatter formatter, ItemObjectKey<PaletteBasedColor> colorKey,
            PaletteBasedColor defaultColor)
    {
        super(text);
        this.formatter = formatter;
        this.colorKey = colorKey;
        this.defaultColor = defaultColor;
    }

    /**
     * Final, so every subclass keeps the hide-on-NaN step before coloring, and the color is worked
     * out only for visible rows.
     */
    @Override
    public final void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        double value = calculateValue(chartItem);
        boolean withValue = !Double.isNaN(value);
        nameComponent.setVisible(withValue);
        valueLabel.setVisible(withValue);
        if (!withValue)
            return;

        Color color = calculateColor(chartItem, laf);
        nameComponent.setForeground(color);
        valueLabel.setForeground(color);

        updateValue(value, formatter);
    }

    /**
     * Picks the color by precedence: a per-item color stored under colorKey wins, then
     * defaultColor, then the fixed databox OHLC color. For example, with colorKey null and
     * defaultColor set, the result is defaultColor resolved against the current palette look and
     * feel.
     */
    protected Color calculateColor(ChartItem chartItem, L laf) {
        Color color = laf.getFixedDataBoxLaf().getFixedDataBoxOhlcColor();
        PaletteLookAndFeel paletteLookAndFeel = laf.getPaletteLookAndFeel();
        if (defaultColor != null)
            color = defaultColor.getColor(paletteLookAndFeel);
        if (colorKey == null)
            return color;
        PaletteBasedColor currentColor = chartItem.getValue(colorKey);
        return currentColor == null ? color : currentColor.getColor(paletteLookAndFeel);
    }

    protected abstract double calculateValue(ChartItem chartItem);

    protected void updateValue(double value, ChartFormatter formatter) {
        valueLabel.setValue(formatter.formatValue(value));
    }
}
