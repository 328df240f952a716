/*
 * Gives every subgraph hook a neutral default: it adds nothing to the Y data accumulator, wraps
 * the panel unchanged, adds no tooltip and no painters, and offers no click actions or drag
 * processor. Each method already returns a result, so a class that extends this one can override
 * only the hooks it uses. The static iterateOverChartItems helper lets such a class walk either
 * the visible items or the whole chart data with one consumer.
 */
package com.fenvetro.toschart.facade.mixins;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.IndicatorsPainter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.subgraph.DragProcessor;
import com.fenvetro.toschart.subgraph.Subgraph;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JComponent;

public class SubgraphMixin<I extends IndicatorModel, L> implements IndicatorsPainter<I, L> {

    /**
     * Leaves result unchanged, so this default adds nothing to the Y-axis range data.
     */
    public void fillYDataAccumulator(YDataAccumulator result, Set<I> indicators, VisibleChartData visibleChartData,
                                     ChartData chartData, TimeAxisConverter timeAxisConverter,
                                     L lafOwner) {
    }

    public CloseableValue<JComponent> wrapSubgraph(
            JComponent panel,
            SubgraphModel<I> subgraphModel,
            @Deprecated ConvertersAndFormatters converters,
            L laf
    ) {
        // The panel goes back as it is inside a new CloseableValue, and the model, the deprecated
        // converters and laf are ignored.
        return new CloseableValue<>(panel);
    }

    public void beforeBackgroundPaint(SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
    }

    public List<HtmlPiece> getTooltip(L lafOwner, SubgraphModel<I> subgraphModel, Point2D mousePoint,
                                      VisibleChartData visibleData, ConvertersAndFormatters converters) {
        // An empty list means this hook adds no HTML pieces to the tooltip.
        return Collections.emptyList();
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
            SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        // An empty set adds no buffer-layer painters, and the quick-layer method below does the
        // same for its layer.
        return Collections.emptySet();
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(
            SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        return Collections.emptySet();
    }

    public Prioritized<List<Action>> getClickActions(
            L lafOwner,
            SubgraphModel<I> subgraphModel,
            ClickEventType eventType,
            MouseEvent mouseEvent,
            VisibleChartData visibleData,
            ConvertersAndFormatters converters
    ) {
        // Returns null, not an empty Prioritized list, so a caller has to treat null as no
        // actions.
        return null;
    }

    public Prioritized<DragProcessor> getDragProcessor(Point2D dragStart,
                                                       Subgraph<I, ?> subgraph,
                                                       VisibleChartData visibleChartData,
                                                       ConvertersAndFormatters converters) {
        // Null means this default offers no drag handling for any start point.
        return null;
    }

    /**
     * Executes a provided consumer for every visible chart item, or for every chart item if requested.
     *
     * @param visibleChartData currently visible data.
     * @param chartData all chart data for the current subgraph.
     * @param useAllChartData whether iterate over all data not only the visible part.
     * @param consumer consumer of chart items.
     */
    protected static void iterateOverChartItems(
            VisibleChartData visibleChartData,
            ChartData chartData,
            boolean useAllChartData,
            Consumer<ChartItem> consumer
    ) {
        // Each branch calls the consumer once per item, and with empty data it is never called.
        // For example, with 500 items in chartData and 120 of them visible, true gives 500 calls
        // and false gives 120.
        if (useAllChartData) {
            // Walks in index order from 0 to size minus one and fetches each item with getItem.
            for (int i = 0; i < chartData.size(); i++) {
                ChartItem item = chartData.getItem(i);
                consumer.accept(item);
            }
        } else {
            for (ChartItem item : visibleChartData.getVisibleItems()) {
                consumer.accept(item);
            }
        }
    }
}
