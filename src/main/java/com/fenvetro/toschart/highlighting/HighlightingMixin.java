/*
 * Adds extended-session highlighting to a subgraph. When asked for buffer-layer painters, it
 * returns one ExtendedSessionPainter sharing this mixin's settings model if any indicator is of
 * SYMBOL type. Otherwise, including when there are no indicators, it returns an empty read-only
 * set.
 */
package com.fenvetro.toschart.highlighting;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.highlighting.laf.HighlightingLafOwner;
import com.fenvetro.toschart.highlighting.model.HighlightingMixinModel;
import com.fenvetro.toschart.highlighting.painter.ExtendedSessionPainter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HighlightingMixin<I extends IndicatorModel, L extends HighlightingLafOwner> extends SubgraphMixin<I, L> {

    private final HighlightingMixinModel model;

    public HighlightingMixin(HighlightingMixinModel model) {
        this.model = model;
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<I> graphModel, ConvertersAndFormatters converters) {
        Set<Prioritized<BackgroundPainter<? super L>>> painters = new HashSet<>();
        // one painter is enough as soon as the subgraph holds a symbol indicator
        for (I indicator : graphModel.getIndicators()) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                // The explicit type argument makes create yield a BackgroundPainter of super-L.
                // This fits because the painter serves HighlightingLafOwner, which L extends. A
                // new painter is built on each call.
                painters.add(Prioritized.<BackgroundPainter<? super L>>create(499, new ExtendedSessionPainter(converters, model)));
                break;
            }
        }
        // unmodifiableSet accepts a set of any subtype, which also widens the element type to the
        // wildcard return type.
        return Collections.unmodifiableSet(painters);
    }
}
