/*
 * paint draws nothing unless the crosshair is inside the current subgraph; otherwise it passes the
 * graphics, visible data and crosshair to the subclass's paintInternal. Subclasses read the
 * patterns from runtimeData and convert coordinates through converters. The constructor and
 * paintInternal are package-private, so subclasses must live in this package.
 */
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.model.AnyPatternName;
import com.fenvetro.toschart.patterns.model.AnyPatternParameters;
import com.fenvetro.toschart.patterns.model.BasePattern;
import com.fenvetro.toschart.patterns.model.BasePatternDisplayParameters;
import com.fenvetro.toschart.patterns.model.BasePatternQueryModel;
import com.fenvetro.toschart.patterns.model.BasePatternStorableModel;

@SuppressWarnings("unchecked")
public abstract class BasePatternForegroundPainter<B extends BasePattern,
    Q extends BasePatternQueryModel<B, P, N>,
    P extends AnyPatternParameters<B>,
    N extends AnyPatternName,
    D extends BasePatternDisplayParameters,
    T extends BasePatternStorableModel<B, P, N, Q, D, T>>
        implements ForegroundPainter<PatternsLafOwner> {

    /**
     * Source of the patterns to draw, including hit tests such as getPatternsUnderMouse.
     */
    final BasePatternsRuntimeData<B, Q, P, N, D, T> runtimeData;
    final ConvertersAndFormatters converters;

    BasePatternForegroundPainter(BasePatternsRuntimeData<B, Q, P, N, D, T> runtimeData,
                                            ConvertersAndFormatters converters) {
        this.runtimeData = runtimeData;
        this.converters = converters;
    }

    abstract void paintInternal(ChartGraphics<? extends PatternsLafOwner> g, VisibleChartData visibleChartData,
                         CrosshairPoint crosshair);

    @Override
    public void paint(ChartGraphics<? extends PatternsLafOwner> g, VisibleChartData visibleChartData, CrosshairPoint crosshair) {
        // Any other location returns at once, so paintInternal may assume the crosshair lies in
        // this subgraph. A null crosshair throws NullPointerException here.
        if (crosshair.getLocation() != CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            return;
        }

        paintInternal(g, visibleChartData, crosshair);
    }
}
