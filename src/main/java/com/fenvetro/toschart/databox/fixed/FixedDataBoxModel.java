/*
 * Collects data-box pieces and base-piece items from every provider in the chart mixin's bundle,
 * for each visible subgraph, and registers them as update listeners grouped by subgraph view
 * model. recollectLabels rebuilds all of this from scratch and sorts pieces and items by priority.
 * update then finds each subgraph's crosshair point and chart item and pushes them to that
 * subgraph's listeners. Pieces are split around the base-piece priority into upper and lower lists
 * for the view. A non-null chart must be set before recollectLabels or update, since both
 * dereference it.
 */
package com.fenvetro.toschart.databox.fixed;

import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.DataBoxViewListener;
import com.fenvetro.toschart.databox.regular.RegularDataBoxMixin;
import com.fenvetro.toschart.databox.statusString.StatusStringController;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FixedDataBoxModel {
    /**
     * Search key only, with a null value, used to locate the split point among sorted pieces by
     * priority.
     */
    private static final Prioritized<FixedDataBoxPiece<ChartLookAndFeel>> BASE_PIECE =
        new Prioritized<FixedDataBoxPiece<ChartLookAndFeel>>(FixedDataBoxPiece.BASE_PIECE_PRIORITY, null);

    private final Class<? extends RegularDataBoxMixin> mixinClass;
    private Chart chart;

    private final List<FixedDataBoxProvider<?, ChartLookAndFeel>> providers =
        new ArrayList<FixedDataBoxProvider<?, ChartLookAndFeel>>();

    private final List<Prioritized<FixedDataBoxPiece<ChartLookAndFeel>>> pieces =
        new ArrayList<Prioritized<FixedDataBoxPiece<ChartLookAndFeel>>>();
    private final List<Prioritized<FixedDataBoxItem<ChartLookAndFeel>>> itemsForBasePiece =
        new ArrayList<Prioritized<FixedDataBoxItem<ChartLookAndFeel>>>();

    /**
     * Keyed by view model so update can compute the crosshair per subgraph; the set drops an
     * object registered twice.
     */
    private final Map<SubgraphViewModel, Set<DataBoxViewListener<ChartLookAndFeel>>> listeners =
        new HashMap<SubgraphViewModel, Set<DataBoxViewListener<ChartLookAndFeel>>>();

    public FixedDataBoxModel(Class<? extends RegularDataBoxMixin> mixinClass) {
        this.mixinClass = mixinClass;
    }

    void setChart(Chart chart) {
        this.chart = chart;
        recollectLabels();
    }

    public Chart getChart() {
        return chart;
    }

    ChartContext getContext() {
        return chart == null ? null : chart.getContext();
    }

    void recollectLabels() {
        // Everything is cleared first so repeated calls never keep rows from an earlier chart or a
        // removed subgraph.
        listeners.clear();
        pieces.clear();
        itemsForBasePiece.clear();

        refillDataboxProviders();

        for (SubgraphController<?> subgraph : chart.getSubgraphs()) {
            SubgraphViewModel model = subgraph.getModel();
            // Hidden subgraphs get no pieces, items or listener entry.
            if (model.isHidden()) {
                continue;
            }

            SubgraphModel subgraphModel = subgraph.getSubgraphModel();
            Set<DataBoxViewListener<ChartLookAndFeel>> listenersSet = new HashSet<DataBoxViewListener<ChartLookAndFeel>>();

            ConvertersAndFormatters converters = subgraph.getView().getIndicatorPanel().getConverters();

            for (FixedDataBoxProvider<?, ChartLookAndFeel> provider : providers) {
                List<Prioritized<FixedDataBoxPiece<ChartLookAndFeel>>> piecesList =
                    provider.createFixedDataBoxPieces(subgraphModel, converters);

                List<Prioritized<FixedDataBoxItem<ChartLookAndFeel>>> itemsList =
                    provider.createItemsForBasePiece(subgraphModel, converters);

                pieces.addAll(piecesList);
                itemsForBasePiece.addAll(itemsList);

                // Items and pieces are registered for their own subgraph only; a piece then
                // forwards the update to its own items.
                for (Prioritized<FixedDataBoxItem<ChartLookAndFeel>> item : itemsList) {
                    listenersSet.add(item.getValue());
                }
                for (Prioritized<FixedDataBoxPiece<ChartLookAndFeel>> piece : piecesList) {
                    listenersSet.add(piece.getValue());
                }
            }

            listeners.put(model, listenersSet);
        }

        // Sorting is required by the binary searches in getLowerPieces and getUpperPieces.
        Collections.sort(pieces, Prioritized.COMPARATOR);
        Collections.sort(itemsForBasePiece, Prioritized.COMPARATOR);
    }

    private void refillDataboxProviders() {
        providers.clear();

        RegularDataBoxMixin<?, ChartLookAndFeel> mixin = chart.getSubgraphMixin(mixinClass);
        // A missing mixin or bundle leaves providers empty, so the box gets no rows.
        if (mixin != null) {
            FixedDataBoxBundle<?, ChartLookAndFeel> bundle = mixin.getFixedDataBoxBundle();

            if (bundle != null) {
                providers.addAll(bundle.getFixedDataBoxProviders());
            }
        }
    }

    void close() {
        // Only the chart is dropped; collected rows stay until the next recollect.
        chart = null;
    }

    public void update() {
        ChartContext chartContext = chart.getContext();

        for (Map.Entry<SubgraphViewModel, Set<DataBoxViewListener<ChartLookAndFeel>>> entry : listeners.entrySet()) {
            SubgraphViewModel subgraphViewModel = entry.getKey();
            // skip subgraphs that have no context
            if (subgraphViewModel.getContext() == null) {
                continue;
            }

            CrosshairPoint crossPoint = IndicatorPanel.extractCrosshairPoint(subgraphViewModel, chartContext);
            ChartItem chartItem = StatusStringController.extractChartItem(chartContext, crossPoint);
            ChartLookAndFeel laf = chartContext.getLookAndFeel();

            for (DataBoxViewListener<ChartLookAndFeel> listener : entry.getValue()) {
                listener.update(chartItem, crossPoint, laf);
            }
        }
    }

    public List<Prioritized<FixedDataBoxPiece<ChartLookAndFeel>>> getLowerPieces() {
        // The assert requires that no piece compares equal to the base key. With three sorted
        // pieces of which two compare before it, binarySearch returns -3, index becomes 2, and the
        // lower list holds only the last piece.
        int index = Collections.binarySearch(pieces, BASE_PIECE, Prioritized.COMPARATOR);
        assert index < 0;
        index = -(index + 1);

        // This is a view over the live list, which recollectLabels clears and refills, so callers
        // should not hold it across a recollect.
        return Collections.unmodifiableList(pieces.subList(index, pieces.size()));
    }

    public List<Prioritized<FixedDataBoxPiece<ChartLookAndFeel>>> getUpperPieces() {
        int index = Collections.binarySearch(pieces, BASE_PIECE, Prioritized.COMPARATOR);
        assert index < 0;
        index = -(index + 1);

        return Collections.unmodifiableList(pieces.subList(0, index));
    }

    public List<Prioritized<FixedDataBoxItem<ChartLookAndFeel>>> getItemsForBasePiece() {
        return Collections.unmodifiableList(itemsForBasePiece);
    }
}
