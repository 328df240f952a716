/*
 * Bundles what one product curve plot needs: keys to read prices and PdcValue items, default text,
 * painting settings, a visibility flag and a read-only approximator map. All fields are final and
 * set once in the constructor, so a changed plot needs a new instance.
 */
package com.fenvetro.toschart.productcurve.core;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.facade.productcurve.Approximator;

import java.awt.Color;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Plot model for product curve
 */
public class PdcPlotModel implements PlotModel<Color, PdcPlotPaintingSettings> {
    private final PdcPlotPaintingSettings paintingSettings;
    private final Map<ApproximationType, Approximator> approximators;
    private final DoubleKey priceKey;
    private final ItemObjectKey<PdcValue> valueKey;
    private final String defaultText;
    private final boolean visible;

    public PdcPlotModel(DoubleKey priceKey, ItemObjectKey<PdcValue> valueKey, String defaultText,
                        PdcPlotPaintingSettings paintingSettings, Map<ApproximationType, Approximator> approximators, boolean visible) {
        this.priceKey = priceKey;
        this.valueKey = valueKey;
        this.defaultText = defaultText;
        this.paintingSettings = paintingSettings;
        // The empty check is needed because the EnumMap copy constructor throws
        // IllegalArgumentException for an empty map that is not itself an EnumMap; a non-empty map
        // is copied, so later changes to the caller's map do not reach this plot.
        this.approximators = approximators.isEmpty() ? Collections.<ApproximationType, Approximator>emptyMap() :
                Collections.unmodifiableMap(new EnumMap<ApproximationType, Approximator>(approximators));
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getDefaultText() {
        return defaultText;
    }

    @Override
    public DoubleKey getValuesKey() {
        return priceKey;
    }

    @Override
    public ItemObjectKey<Color> getColorKey() {
        // No per-item color key is supplied.
        return null;
    }

    @Override
    public PdcPlotPaintingSettings getPaintingSettings() {
        return paintingSettings;
    }

    public ItemObjectKey<PdcValue> getPdcValuesKey() {
        return valueKey;
    }

    public Map<ApproximationType, Approximator> getApproximators() {
        return approximators;
    }
}
