/*
 * Chart mixin that adds the crosshair to a subgraph's quick layer. For each subgraph model it
 * returns one CrosshairPainter, driven by the behaviour given at construction and wrapped with
 * priority 10000.
 */
package com.fenvetro.toschart.crosshair;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.crosshair.api.CrosshairBehaviour;
import com.fenvetro.toschart.crosshair.laf.CrosshairLafOwner;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;

import java.util.Collections;
import java.util.Set;

public class CrosshairMixin<I extends IndicatorModel, L extends CrosshairLafOwner> extends SubgraphMixin<I, L> {

    private final CrosshairBehaviour crosshairBehaviour;

    public CrosshairMixin(CrosshairBehaviour crosshairBehaviour) {
        this.crosshairBehaviour = crosshairBehaviour;
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        // Each call builds a new painter, so every subgraph keeps its own cached line renders
        // while all share one behaviour object.
        return Collections.singleton(Prioritized.create(10000, new CrosshairPainter(crosshairBehaviour)));
    }
}
