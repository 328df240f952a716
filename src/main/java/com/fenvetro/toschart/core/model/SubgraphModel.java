/*
 * Subgraph contract: the subgraph has an index, holds its indicators, and keeps a runtime and a
 * storable KeyedModel. Subscribers get SubgraphEvent notifications about indicator changes, full
 * repaints and changes to the first subgraph.
 */
package com.fenvetro.toschart.core.model;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

public interface SubgraphModel<I extends IndicatorModel> extends Subscribable<SubgraphModel.SubgraphEvent> {

    enum SubgraphEvent {
        INDICATORS_CHANGED,
        FULL_REPAINT,
        FIRST_SUBGRAPH_CHANGED
    }

    int getIndex();

    ReadOnlyList<I> getIndicators();

    <T extends I> ReadOnlyList<T> getIndicatorsByClass(Class<T> indicatorClass);

    KeyedModel<RuntimeSubgraphBasedModel> getRuntimeModel();

    KeyedModel<StorableSubgraphBasedModel> getStorableModel();
}
