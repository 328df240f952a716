/*
 * Contract for sources of context menu blocks: each call gets the click context and returns blocks
 * that the mixin appends in provider order, so the list must not be null.
 */
package com.fenvetro.toschart.contextmenu;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;

import java.awt.event.MouseEvent;
import java.util.List;

public interface ContextMenuProvider<I extends IndicatorModel, L> {

    List<ContextMenuBlock> createContextMenuItems(L lafOwner, SubgraphModel<I> subgraphModel, MouseEvent mouseEvent,
        VisibleChartData visibleData, ConvertersAndFormatters converters);
}
