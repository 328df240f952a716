/*
 * Implements PlotModel by holding three final references: the key for a plot's numeric values, the
 * key for its per-item color of type C, and its painting settings of type S.
 */
package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

public class RegularPlotModel<C, S extends PlotPaintingSettings<C>> implements PlotModel<C, S> {

    protected final DoubleKey dataKey;
    protected final ItemObjectKey<C> colorKey;
    protected final S paintingSettings;

    /**
     * Stores the arguments as given, with no null checks or copies, so the settings object stays
     * shared with the caller.
     */
    public RegularPlotModel(DoubleKey dataKey, ItemObjectKey<C> colorKey, S paintingSettings) {
        this.dataKey = dataKey;
        this.paintingSettings = paintingSettings;
        this.colorKey = colorKey;
    }

    @Override
    public DoubleKey getValuesKey() {
        return dataKey;
    }

    @Override
    public ItemObjectKey<C> getColorKey() {
        return colorKey;
    }

    @Override
    public S getPaintingSettings() {
        return paintingSettings;
    }
}
