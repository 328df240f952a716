/*
 * Supplies no indicator painters: both methods ignore the subgraph model and converters and return
 * a new, empty, mutable set, so a subgraph using this class gets no extra buffer-layer or
 * quick-layer painting from indicators.
 */
package com.fenvetro.toschart.facade.painters.impl;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.IndicatorsPainter;

import java.util.HashSet;
import java.util.Set;

public class DefaultIndicatorsPainter<I extends IndicatorModel, L> implements IndicatorsPainter<I, L> {

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        // A fresh HashSet on each call lets a caller add to the result without affecting the
        // result of any other call.
        return new HashSet<>();
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        return new HashSet<>();
    }
}
