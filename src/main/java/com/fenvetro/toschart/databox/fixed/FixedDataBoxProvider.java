/*
 * Creates, for one subgraph model and its converters, the prioritized rows for the base piece and
 * the separate pieces of the fixed data box; FixedDataBoxModel calls both for each visible
 * subgraph.
 */
package com.fenvetro.toschart.databox.fixed;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;

import java.util.List;

public interface FixedDataBoxProvider<I extends IndicatorModel, L> {
    static final int FIXED_MAX_TEXT_LENGTH = 22;
    static final int FIXED_MAX_TITLE_LENGTH = 42;

    List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<I> model,
        ConvertersAndFormatters converters);

    List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<I> model,
        ConvertersAndFormatters converters);
}
