/*
 * Adds a video label to the status string and contributes nothing to the base piece, fixed pieces,
 * floating rows, status-string pieces or tooltip. It offers the label only when three checks pass:
 * the subgraph has a symbol according to DataBoxMixin.withSymbol, the chart is not painted as a
 * monkey profile or seasonality chart, and the context has video display turned on. The label is a
 * new CnbcStatusStringItem, wrapped in CloseableValue and ranked with the StatusStringItem.VIDEO
 * priority. Whether that label appears for a given bar is left to the item itself.
 */
package com.fenvetro.toschart.databox.regular.cnbc;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * {@link com.fenvetro.toschart.databox.regular.DataBoxProvider} for CNBC video attached to bar chart items
 */
public class CnbcDataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner & StatusStringLaf> implements DataBoxProvider<I, L> {
    /**
     * Chart context read on every createStatusStringItems call, so the chart mode and the video
     * setting are checked each time items are built rather than once at construction.
     */
    private final ChartContext context;

    public CnbcDataBoxProvider(ChartContext context) {
        this.context = context;
    }

    /**
     * Video data is never shown in the fixed base piece, so this stays empty.
     */
    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        // The painting type is read once so both exclusion checks below test the same value.
        ChartPaintingType type = context.getChartMode().getChartPaintingType();
        // All three conditions must hold; for example, a seasonality chart with video shown on, or
        // a symbol chart with video shown off, both fall through to the empty list.
        if (DataBoxMixin.withSymbol(subgraph) &&
                type != ChartPaintingType.MONKEY_PROFILE && type != ChartPaintingType.SEASONALITY && context.isShowVideo()) {
            // A fresh item is built per call; this method only decides whether a video slot
            // exists, while the item decides per bar whether it is visible.
            StatusStringItem<?, L> item = new CnbcStatusStringItem<>();
            CloseableValue<StatusStringItem<?, L>> data = new CloseableValue<>(item);
            // Arrays.asList returns a fixed-size list of one entry, so a caller that tries to add
            // to it gets UnsupportedOperationException.
            return Arrays.asList(new Prioritized<>(StatusStringItem.VIDEO, data));
        }
        // An empty list means the status string gets no video slot at all for this subgraph.
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        return Collections.emptyList();
    }

    /**
     * Video titles reach the user only through the status-string label, never through a tooltip
     * line.
     */
    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraph, ChartItem item, CrosshairPoint mouseLocation, ConvertersAndFormatters formatter) {
        return Collections.emptyList();
    }
}
