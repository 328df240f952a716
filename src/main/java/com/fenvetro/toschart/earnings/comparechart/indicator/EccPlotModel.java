/*
 * Describes one plot line of the earnings compare chart: the key under which its values are stored
 * and the painting settings that carry its color. EccMixin builds the mouse dot and bubble
 * painters from each plot's key and color.
 */
package com.fenvetro.toschart.earnings.comparechart.indicator;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

import java.awt.Color;

public class EccPlotModel implements PlotModel<Color, PlotPaintingSettings<Color>> {

    private final DoubleKey valuesKey;
    private final PlotPaintingSettings<Color> paintingSettings;

    public EccPlotModel(DoubleKey valuesKey, PlotPaintingSettings<Color> paintingSettings) {
        this.valuesKey = valuesKey;
        this.paintingSettings = paintingSettings;
    }

    @Override
    public DoubleKey getValuesKey() {
        return valuesKey;
    }

    /**
     * No per-item color key is supplied, so the plot has a single color; EccMixin takes that color
     * from the painting settings instead.
     */
    @Override
    public ItemObjectKey<Color> getColorKey() {
        return null;
    }

    @Override
    public PlotPaintingSettings<Color> getPaintingSettings() {
        return paintingSettings;
    }
}
