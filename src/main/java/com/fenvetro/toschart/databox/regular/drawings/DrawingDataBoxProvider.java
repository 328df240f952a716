/*
 * Adds the drawing hints piece to the status string and contributes nothing to the base piece,
 * fixed pieces, floating rows, status-string items or tooltip. Whatever the subgraph, it returns
 * one new DrawingPiece built with the shared chart context. Only the priority depends on the
 * subgraph: one value when the subgraph has a symbol and another when it does not. What the piece
 * actually shows is decided later, in its own update, from the active tool and drawing.
 */
package com.fenvetro.toschart.databox.regular.drawings;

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
 * {@link com.fenvetro.toschart.databox.regular.DataBoxProvider} for drawings tooltip
 */
public class DrawingDataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner & StatusStringLaf> implements DataBoxProvider<I, L> {
    /**
     * Handed to each DrawingPiece, which reads the active tool, the active drawing and the
     * drawings look and feel from it.
     */
    private final ChartContext context;

    public DrawingDataBoxProvider(ChartContext context) {
        this.context = context;
    }

    /**
     * Drawing hints are never part of the fixed base piece.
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

    /**
     * Drawing hints travel as a whole status-string piece, not as separate status-string items.
     */
    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(SubgraphModel<I> subgraph, ConvertersAndFormatters formatters) {
        // A new piece per call, so each subgraph's status string gets its own set of labels.
        DrawingPiece<L> drawings = new DrawingPiece<>(context);
        // For example, a price subgraph with a symbol gets DRAWING_HINT_WITH_SYMBOL, while a
        // subgraph without one gets DRAWING_HINT_WITHOUT_SYMBOL; the piece itself is built the
        // same way in both cases.
        int priority = DataBoxMixin.withSymbol(subgraph) ? StatusStringItem.DRAWING_HINT_WITH_SYMBOL : StatusStringItem.DRAWING_HINT_WITHOUT_SYMBOL;
        // Always exactly one entry; Arrays.asList makes the list fixed-size.
        return Arrays.asList(new Prioritized<>(priority, drawings));
    }

    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraph, ChartItem item, CrosshairPoint mouseLocation, ConvertersAndFormatters formatter) {
        return Collections.emptyList();
    }
}
