/*
 * Describes one plot read from a single double value per item: the key to read, painting settings,
 * an optional title and the set of ways to draw it. The constructor signatures require at least
 * one plot type. The shorter constructor uses an empty title, which the last-price bubble painter
 * treats as having no label.
 */
package com.fenvetro.toschart.simplechart.models;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.indicator.PlotPaintingSettings;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;

import java.awt.Color;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Defines plot with only one value
 */
public class SimplePlotModel implements PlotModel<Color, PlotPaintingSettings<Color>> {

    private static final String EMPTY_PLOT_TITLE = "";

    private final DoubleKey valuesKey;
    private final PlotPaintingSettings<Color> paintingSettings;
    private final String plotTitle;
    private final Set<PlotType> plotTypes;

    public SimplePlotModel(DoubleKey valuesKey, PlotPaintingSettings<Color> paintingSettings, String plotTitle,
            PlotType plotType, PlotType... anotherPlotTypes) {
        this.valuesKey = valuesKey;
        this.paintingSettings = paintingSettings;
        this.plotTitle = plotTitle;
        // EnumSet drops duplicates and iterates in enum declaration order, so LINE comes before
        // AREA whatever the argument order; the unmodifiable wrapper stops callers from changing
        // the set.
        this.plotTypes = Collections.unmodifiableSet(EnumSet.of(plotType, anotherPlotTypes));
    }

    public SimplePlotModel(DoubleKey valuesKey, PlotPaintingSettings<Color> paintingSettings, PlotType plotType,
            PlotType... anotherPlotTypes) {
        this(valuesKey, paintingSettings, EMPTY_PLOT_TITLE, plotType, anotherPlotTypes);
    }

    public Set<PlotType> getPlotTypes() {
        return plotTypes;
    }

    @Override
    public DoubleKey getValuesKey() {
        return valuesKey;
    }

    public String getPlotTitle() {
        return plotTitle;
    }

    @Override
    public ItemObjectKey<Color> getColorKey() {
        return null;
    }

    @Override
    public PlotPaintingSettings<Color> getPaintingSettings() {
        return paintingSettings;
    }
}
