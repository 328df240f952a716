/*
 * Adds the marking-lines painter to the buffer layer, but only for subgraphs that show a price
 * series. createBufferLayerPainters checks the subgraph's indicators with isPriceSubgraph. When
 * one of them has type SYMBOL, it wraps a new MarkingLinesPainter, built from the given converters
 * and the shared MarkingModel, at priority 500.
 */
package com.fenvetro.toschart.markinglines;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.markinglines.laf.MarkingLafOwner;
import com.fenvetro.toschart.markinglines.model.MarkingModel;
import com.fenvetro.toschart.markinglines.painter.MarkingLinesPainter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Mixin to show new day lines, new year lines and option expirations lines on the chart.
 */
public class MarkingMixin<I extends IndicatorModel, L extends MarkingLafOwner> extends SubgraphMixin<I, L> {
    private final MarkingModel model;

    public MarkingMixin(MarkingModel model) {
        this.model = model;
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
        SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters)
    {
        // Subgraphs without a SYMBOL indicator get an empty set, so no marking lines are drawn in
        // them.
        if (!isPriceSubgraph(subgraphModel))
            return Collections.emptySet();
        Set<Prioritized<BackgroundPainter<? super L>>> painters = new HashSet<>();
        // A new painter and a new set are built on every call, and the set is returned read-only.
        painters.add(Prioritized.create(500, new MarkingLinesPainter(converters, model)));

        return Collections.unmodifiableSet(painters);
    }

    /**
     * Returns true at the first SYMBOL indicator; an empty indicator list gives false.
     */
    private static <I extends IndicatorModel> boolean isPriceSubgraph(SubgraphModel<I> model) {
        for (I indicator : model.getIndicators()) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                return true;
            }
        }
        return false;
    }
}
