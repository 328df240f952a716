/*
 * Supplies the data box with a single status string item that shows an option description, and
 * nothing else: the fixed item, fixed piece, floating row, status piece and tooltip methods all
 * return an empty list. The status item is created only when the subgraph carries a symbol, as
 * judged by DataBoxMixin.withSymbol, and the chart is painted in neither monkey profile nor
 * seasonality mode. The created OptionStatusStringItem gets the same ChartContext, which it reads
 * on every update to find the option under the crosshair.
 */
package com.fenvetro.toschart.databox.regular.options;

import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.mixins.DataBoxMixin;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;

import java.util.Collections;
import java.util.List;

/**
 * Regular data box provider that provides option status string item.
 */
public class OptionDataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner & StatusStringLaf> implements DataBoxProvider<I, L> {
    /**
     * Read for the painting mode check and handed on to each created status item.
     */
    private final ChartContext context;

    public OptionDataBoxProvider(ChartContext context) {
        this.context = context;
    }

    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<I> subgraphModel, ConvertersAndFormatters convertersAndFormatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<I> subgraphModel, ConvertersAndFormatters convertersAndFormatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(SubgraphModel<I> subgraphModel, ConvertersAndFormatters convertersAndFormatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(SubgraphModel<I> subgraphModel, ConvertersAndFormatters convertersAndFormatters) {
        // The check is redone on every call, so a change of chart mode takes effect the next time
        // items are created.
        if (!needOptions(context, subgraphModel))
            return Collections.emptyList();

        // A new item, with its own new JLabel, is built on each call and wrapped in
        // CloseableValue, so no label is shared between callers.
        CloseableValue<StatusStringItem<?, L>> cvItem = new CloseableValue<>(new OptionStatusStringItem<>(context));
        // The item is paired with the priority constant StatusStringItem.OPTION through
        // Prioritized.
        return Collections.singletonList(new Prioritized<>(StatusStringItem.OPTION, cvItem));
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(SubgraphModel<I> subgraphModel, ConvertersAndFormatters convertersAndFormatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraphModel, ChartItem chartItem, CrosshairPoint crosshairPoint, ConvertersAndFormatters convertersAndFormatters) {
        return Collections.emptyList();
    }

    /**
     * Example: a subgraph with a symbol in SEASONALITY mode gives false, a subgraph with a symbol
     * in any mode other than MONKEY_PROFILE or SEASONALITY gives true, and a subgraph without a
     * symbol gives false whatever the mode.
     */
    private  boolean needOptions(ChartContext context, SubgraphModel<? extends I> subgraphModel) {
        if (!DataBoxMixin.withSymbol(subgraphModel)) {
            return false;
        }
        ChartPaintingType paintingType = context.getChartMode().getChartPaintingType();
        return (paintingType != ChartPaintingType.MONKEY_PROFILE) && (paintingType != ChartPaintingType.SEASONALITY);
    }
}
