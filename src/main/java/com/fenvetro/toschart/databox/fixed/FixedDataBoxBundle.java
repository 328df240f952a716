/*
 * Immutable holder that keeps the window builder, chart group properties and fixed data box
 * providers together so they can be passed as one object.
 */
package com.fenvetro.toschart.databox.fixed;

import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.properties.ChartGroupProperties;
import com.fenvetro.toschart.widgets.WindowBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FixedDataBoxBundle<I extends IndicatorModel, L> {

    private final WindowBuilder windowBuilder;
    private final ChartGroupProperties chartGroupProperties;
    private final List<FixedDataBoxProvider<I, L>> providers;

    public FixedDataBoxBundle(
        WindowBuilder windowBuilder,
        ChartGroupProperties chartGroupProperties,
        List<FixedDataBoxProvider<I, L>> providers) {
        this.windowBuilder = windowBuilder;
        this.chartGroupProperties = chartGroupProperties;

        // The list is copied, then wrapped, so later changes to the caller's list don't show here
        // and the getter's result can't be modified. A null list throws NullPointerException.
        this.providers = Collections.unmodifiableList(new ArrayList<>(providers));
    }

    public List<FixedDataBoxProvider<I, L>> getFixedDataBoxProviders() {
        return providers;
    }

    public ChartGroupProperties getChartGroupProperties() {
        return chartGroupProperties;
    }

    public WindowBuilder getWindowBuilder() {
        return windowBuilder;
    }

}
