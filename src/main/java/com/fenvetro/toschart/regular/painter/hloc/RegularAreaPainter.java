/*
 * Supplies colours to the area painter for the regular model: the palette's colour as the default,
 * and each item's colour-key value per segment.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.regular.model.hloc.AreaHlocSettings;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RegularAreaPainter<C, L> extends AreaPainter<C, L, RegularHlocModel<C>> implements RegularHlocPainter<C, L> {

    protected RegularAreaPainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    @NotNull
    protected C getDefaultColor(RegularHlocModel<C> model) {
        // Assumes the model's palette is an AreaHlocSettings; any other palette type throws
        // ClassCastException.
        AreaHlocSettings<C> areaPalette = (AreaHlocSettings<C>)model.getPalette();
        return areaPalette.takeColor();
    }

    @Nullable
    @Override
    protected C getSegmentColor(ChartItem chartItem, RegularHlocModel<C> model) {
        // Null when the item has no colour of its own.
        return chartItem.getValue(model.getColorKey());
    }
}
