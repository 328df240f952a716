/*
 * Creates the prioritized painters that a subgraph's indicators add to the buffer layer and the
 * quick layer, and SubgraphMixin's defaults return empty sets for both.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.Prioritized;

import java.util.Set;

public interface IndicatorsPainter<I extends IndicatorModel, L> {

    Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<I> subgraphModel,
                                                                                       ConvertersAndFormatters converters);

    Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(SubgraphModel<I> subgraphModel,
                                                                                       ConvertersAndFormatters converters);
}
