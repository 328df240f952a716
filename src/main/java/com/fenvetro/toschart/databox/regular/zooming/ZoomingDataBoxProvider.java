/*
 * Supplies the status-string items shown while the chart is zoomed, panned or scrolled, and
 * returns empty lists for every other data box area. createStatusStringItems picks a unit word
 * from the subgraph's indicators and takes the zooming, panning and scrolling state from the chart
 * context. It then builds from/to price items, from/to date items and a hint item, all reading
 * that same state. Each item is wrapped in a CloseableValue and tagged with a priority before
 * being returned.
 */
package com.fenvetro.toschart.databox.regular.zooming;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.Panning;
import com.fenvetro.toschart.model.Scrolling;
import com.fenvetro.toschart.model.Zooming;
import com.fenvetro.toschart.yaxis.databox.FromPriceStatusStringItem;
import com.fenvetro.toschart.yaxis.databox.ToPriceStatusStringItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ZoomingDataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner & StatusStringLaf>
    implements DataBoxProvider<I, L> {

    /**
     * The three unit words are passed to the price items; createStatusStringItems chooses one per
     * subgraph.
     */
    private final static String VALUE_LABEL = LocalizerHook.getString_u(
        "toschart.databox.regular.zooming.ZoomingDataBoxProvider.ValueLabel",
        "value");

    private final static String PRICE_LABEL = LocalizerHook.getString_u(
        "toschart.databox.regular.zooming.ZoomingDataBoxProvider.PriceLabel",
        "price");

    private final static String VOLUME_LABEL = LocalizerHook.getString_u(
        "toschart.databox.regular.zooming.ZoomingDataBoxProvider.VolumeLabel",
        "volume");

    private final ChartContext context;

    public ZoomingDataBoxProvider(ChartContext context) {
        this.context = context;
    }

    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {
        // This provider adds no items to the base piece.
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {
        // This provider adds no fixed data box pieces.
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {
        // This provider adds no floating rows.
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {

        // Defaults to "value". A SYMBOL indicator sets "price" and stops the scan, so it wins over
        // VOLUME in any order. VOLUME sets "volume" but the scan goes on, so [VOLUME, SYMBOL]
        // gives "price", [VOLUME] gives "volume", and no indicators gives "value".
        String postfix = VALUE_LABEL;

        for (I model : subgraphModel.getIndicators()) {
            IndicatorType type = model.getType();
            if (type == IndicatorType.SYMBOL) {
                postfix = PRICE_LABEL;
                break;
            }
            else if (type == IndicatorType.VOLUME) {
                postfix = VOLUME_LABEL;
            }
        }

        // One formatter, obtained by passing null, serves both date items, which use it only
        // through formatTime.
        ChartFormatter formatter = converters.getYFormatter(null);
        // These state objects are fetched once and shared by all five items, so every item reads
        // the same zoom, drag and scroll state on update.
        Zooming zooming = context.getZooming();
        Scrolling scrolling = context.getScrolling();
        Panning panning = context.getPanning();

        StatusStringItem<?, L> fromPrice = new FromPriceStatusStringItem<>(postfix, subgraphModel, zooming, panning, converters);
        StatusStringItem<?, L> toPrice = new ToPriceStatusStringItem<>(postfix, subgraphModel, zooming, panning, converters);
        StatusStringItem<?, L> fromDate = new FromDateStatusStringItem<>(zooming, panning, scrolling, converters, formatter);
        StatusStringItem<?, L> toDate = new ToDateStatusStringItem<>(zooming, panning, scrolling, converters, formatter);
        StatusStringItem<?, L> hint = new HintStatusStringItem<>(context);

        // The hint gets a literal priority of 100. Each from/to pair shares StatusStringItem's
        // TIME_ZOOMING or PRICE_ZOOMING priority, with the from item listed before its to item.
        return Arrays.asList(
            new Prioritized<>(100, new CloseableValue<>(hint)),
            new Prioritized<>(StatusStringItem.TIME_ZOOMING, new CloseableValue<>(fromDate)),
            new Prioritized<>(StatusStringItem.TIME_ZOOMING, new CloseableValue<>(toDate)),
            new Prioritized<>(StatusStringItem.PRICE_ZOOMING, new CloseableValue<>(fromPrice)),
            new Prioritized<>(StatusStringItem.PRICE_ZOOMING, new CloseableValue<>(toPrice)));
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(SubgraphModel<I> subgraphModel,
        ConvertersAndFormatters converters) {
        // This provider adds no status-string pieces.
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraphModel, ChartItem chartItem,
        CrosshairPoint mousePoint, ConvertersAndFormatters converters) {
        // This provider adds no tooltip text.
        return Collections.emptyList();
    }
}
