/*
 * Supplies a subgraph's base databox content: a Y-coordinate entry in every case, plus a date
 * entry when needDate says the subgraph needs one. That content is produced for the status string,
 * the fixed databox and the floating tooltip. Each entry is wrapped in Prioritized so the bundles
 * can order it among other providers' entries. Status string pieces and base-piece fixed items are
 * returned empty.
 */
package com.fenvetro.toschart.databox.regular;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.fixed.items.DateFixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.items.YCoordinateFixedDataBoxItem;
import com.fenvetro.toschart.databox.floating.DefaultFloatingDataBoxProvider;
import com.fenvetro.toschart.databox.laf.FixedDataBoxLafOwner;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.mixins.DataBoxMixin;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.databox.statusString.items.DateStatusStringItem;
import com.fenvetro.toschart.databox.statusString.items.YCoordinateStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.util.StringEscapeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The default provider of databox bundle that renders Y-coordinate and time.
 */
public class DefaultDataBoxProvider<I extends IndicatorModel, L extends StatusStringLaf & DataBoxLafOwner & FixedDataBoxLafOwner>
        extends DefaultFloatingDataBoxProvider<I, L>
        implements DataBoxProvider<I, L> {

    /**
     * Localized pattern for the date tooltip line; its single %s receives the date text built by
     * DateStatusStringItem.
     */
    private static final String DEFAULT_DATABOX_LABEL = LocalizerHook.getString_u(
        "toschart.databox.regular.DefaultDataBoxLabel", "D: %s ");

    /**
     * Returns one or two status string items: the date item with priority DATE when a date is
     * needed, then the Y-coordinate item.
     */
    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters)
    {
        StatusStringItem<?, L> yCoordinate = new YCoordinateStatusStringItem<>(converters);
        CloseableValue<StatusStringItem<?, L>> coordinateItem = new CloseableValue<StatusStringItem<?, L>>(yCoordinate);
        // The Y entry's priority depends on whether DataBoxMixin reports the subgraph as showing a
        // symbol, so the status string can rank the Y value differently in the two layouts.
        int priority = DataBoxMixin.withSymbol(subgraphModel) ? StatusStringItem.Y_WITH_SYMBOL : StatusStringItem.Y_WITHOUT_SYMBOL;
        Prioritized<CloseableValue<StatusStringItem<?, L>>> prioritizedCoordinate = new Prioritized<>(priority, coordinateItem);
        // Capacity 2 matches the most entries this method adds: date and Y.
        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result = new ArrayList<>(2);
        if (needDate(subgraphModel)) {
            // The date item gets the Y formatter looked up with a null argument, the same lookup
            // that the tooltip and the fixed date item use.
            ChartFormatter formatter = converters.getYFormatter(null);
            StatusStringItem<?, L> dateStatusStringItem = new DateStatusStringItem<L>(formatter);
            Prioritized<CloseableValue<StatusStringItem<?, L>>> date = new Prioritized<CloseableValue<StatusStringItem<?, L>>>(
                StatusStringItem.DATE, new CloseableValue<StatusStringItem<?, L>>(dateStatusStringItem));
            result.add(date);
        }
        result.add(prioritizedCoordinate);
        return result;
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters)
    {
        return Collections.emptyList();
    }

    /**
     * Contributes only the date line to the floating databox; when no date is needed the list is
     * empty.
     */
    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraphModel, ChartItem chartItem, CrosshairPoint mousePoint,
            ConvertersAndFormatters converters)
    {
        if (!needDate(subgraphModel))
            return Collections.emptyList();

        ChartFormatter formatter = converters.getYFormatter(null);
        String text = DateStatusStringItem.getText(chartItem, formatter);
        // The whole formatted line, pattern text included, goes through escapeHTML, not just the
        // date part.
        String html = StringEscapeUtils.escapeHTML(String.format(DEFAULT_DATABOX_LABEL, text));
        return Arrays.asList(new Prioritized<String>(DATE_TOOLTIP_PRIORITY, html));
    }

    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters)
    {
        return Collections.emptyList();
    }

    /**
     * Always returns a Y piece. When a date is needed, it adds a second piece holding the date
     * item followed by the same Y item instance, so the Y row appears in both pieces. For a
     * subgraph needing a date, the result is [Y piece at Y_PIECE_PRIORITY, date piece at
     * DATE_PIECE_PRIORITY holding date then Y].
     */
    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters)
    {
        List<Prioritized<FixedDataBoxPiece<L>>> result = new ArrayList<>(2);

        // The first constructor argument is true only for the subgraph at index 0.
        FixedDataBoxItem<L> yItem = new YCoordinateFixedDataBoxItem<>(subgraphModel.getIndex() == 0, converters);
        FixedDataBoxPiece<L> yDataPiece = new FixedDataBoxPiece<L>(null, Arrays.<FixedDataBoxItem<L>>asList(yItem));
        result.add(new Prioritized<FixedDataBoxPiece<L>>(FixedDataBoxPiece.Y_PIECE_PRIORITY, yDataPiece));

        if (!needDate(subgraphModel))
            return result;

        FixedDataBoxItem<L> dateItem = new DateFixedDataBoxItem<>(converters.getYFormatter(null));
        FixedDataBoxPiece<L> dateDataPiece = new FixedDataBoxPiece<L>(null,
            Arrays.<FixedDataBoxItem<L>>asList(dateItem, yItem));
        result.add(new Prioritized<FixedDataBoxPiece<L>>(FixedDataBoxPiece.DATE_PIECE_PRIORITY, dateDataPiece));
        return result;
    }
}
