package com.fenvetro.toschart.databox.statusString;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;

import java.util.List;

/**
 * Output element for status string.
 * Element has its tooltip text and its own status string content - a list of {@link StatusStringItem}s.
 *
 * Provider helps to organise code of more complex (composite) elements and to
 * group all concrete implementations of {@link StatusStringItem} belonging to provider's
 * element into one provider.
 *
 * Providers are stored in {@link com.fenvetro.toschart.databox.statusString.StatusStringBundle}
 */
public interface StatusStringProvider<I extends IndicatorModel, L extends StatusStringLaf> {

    /**
     * Tooltip fragments are sorted by these priorities, which are separate from the item placement
     * priorities in StatusStringItem.
     */
    static final int TITLE_TOOLTIP_PRIORITY = 0;

    static final int DATE_TOOLTIP_PRIORITY = 100;

    static final int SYMBOL_TOOLTIP_PRIORITY = 200;

    static final int VOLUME_TOOLTIP_PRIORITY = 300;

    static final int STUDY_TOOLTIP_PRIORITY = 400;

    static final int LIKEFOLIO_TOOLTIP_PRIORITY = 500;

    /**
     * Create all "atomic" elements, entering a status string.
     *
     * @param subgraphModel subgraph model, used as the source of content for the new elements.
     * @param converters used for data format.
     * @return list of prioritized closeable {@link StatusStringItem}s, containing all elements for
     *         some provider.
     */
    List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(
        SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters);

    /**
     * Each piece groups items that are updated together. The panel lays the piece's items out
     * under the piece's priority and sends updates to the piece, not to its items.
     */
    List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(
        SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters);

    /**
     * Returns prioritized tooltip texts of this provider for specified data.
     *
     * @param subgraphModel
     * @param chartItem
     * @param mousePoint
     * @param converters
     */
    List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraphModel,
        ChartItem chartItem, CrosshairPoint mousePoint, ConvertersAndFormatters converters);
}
