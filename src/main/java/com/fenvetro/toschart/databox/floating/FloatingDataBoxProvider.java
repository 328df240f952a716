/*
 * Defines the contract for sources of floating data box rows. FloatingDataBoxPainter calls each
 * provider once, when it is built, with the subgraph and converters. It merges the prioritized
 * rows from all providers into one panel.
 */
package com.fenvetro.toschart.databox.floating;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;

import java.util.List;

/**
 * Provides rows of the {@link com.fenvetro.toschart.model.DataBoxMode#FLOATING} data box.
 *
 */
public interface FloatingDataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner> {
    List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(
            SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters);
}
