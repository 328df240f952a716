/*
 * Builds the pattern entries for the chart's data box, status string and fixed data box from one
 * shared set of stored pattern models. Each factory method first checks needPatterns for the
 * subgraph and returns an empty list when it fails. Otherwise it creates one entry per classic
 * model and one per Fibonacci model, in that order. Classic entries are wired to the classic
 * runtime data and Fibonacci entries to the Fibonacci runtime data. Status string pieces, fixed
 * pieces and tooltips are never produced and always come back empty.
 */
package com.fenvetro.toschart.patterns.databox;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxItem;
import com.fenvetro.toschart.databox.fixed.FixedDataBoxPiece;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.databox.statusString.StatusStringItem;
import com.fenvetro.toschart.databox.statusString.StatusStringPiece;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.mixins.ClassicPatternsRuntimeData;
import com.fenvetro.toschart.patterns.mixins.FibonacciPatternsRuntimeData;
import com.fenvetro.toschart.patterns.mixins.PatternsChartStateOwner;
import com.fenvetro.toschart.patterns.mixins.PatternsSubgraphMixin;
import com.fenvetro.toschart.patterns.model.ClassicPatternStorableModel;
import com.fenvetro.toschart.patterns.model.FibonacciPatternStorableModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternDataBoxProvider<I extends IndicatorModel, L extends PatternsLafOwner>
        implements DataBoxProvider<I, L> {

    /**
     * Passed to the execution-context check in needPatterns along with the model.
     */
    private final PatternsChartStateOwner chartStateOwner;
    /**
     * Source of both model lists; each factory call reads them anew, so a new call reflects the
     * models current at that moment.
     */
    private final LocalPatternsModel model;
    /**
     * Runtime data for classic patterns; only the classic entries get it.
     */
    private final ClassicPatternsRuntimeData runtimeData;
    /**
     * Runtime data for Fibonacci patterns; only the Fibonacci entries get it.
     */
    private final FibonacciPatternsRuntimeData fibRuntimeData;


    public PatternDataBoxProvider(
            PatternsChartStateOwner chartStateOwner,
            LocalPatternsModel model,
            ClassicPatternsRuntimeData runtimeData,
            FibonacciPatternsRuntimeData fibRuntimeData) {
        this.chartStateOwner = chartStateOwner;
        this.model = model;
        this.runtimeData = runtimeData;
        this.fibRuntimeData = fibRuntimeData;
    }


    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(
            SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters) {

        // Fails fast when the subgraph is not a valid context, so no rows are created at all.
        if (!needPatterns(subgraphModel))
            return Collections.emptyList();

        List<ClassicPatternStorableModel> models = model.getClassicModels();
        List<FibonacciPatternStorableModel> fibModels = model.getFibModels();
        // Capacity is exact: one row per classic model plus one per Fibonacci model.
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<>(models.size() + fibModels.size());
        // Classic and Fibonacci rows share priority 400, so list order puts classic rows first.
        for (ClassicPatternStorableModel m : models)
            result.add(new Prioritized<>(400,
                    new ClassicPatternDataBoxRow<>(runtimeData, m, converters)));

        for (FibonacciPatternStorableModel fib: fibModels) {
            result.add(new Prioritized<>(400,
                    new FibonacciPatternDataBoxRow<>(fibRuntimeData, fib, converters)));
        }
        return result;
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(
            SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters) {

        if (!needPatterns(subgraphModel))
            return Collections.emptyList();

        List<ClassicPatternStorableModel> models = model.getClassicModels();
        List<FibonacciPatternStorableModel> fibModels = model.getFibModels();
        // Each classic model adds two items (name and value) and each Fibonacci model one, e.g. 3
        // classic and 2 Fibonacci models give 2*3+2 = 8 entries.
        List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> result = new ArrayList<>(2 * models.size() + fibModels.size());
        for (ClassicPatternStorableModel m : models) {
            StatusStringItem<?, L> valueItem = new ClassicPatternValueStatusStringItem<>(runtimeData, m, converters);
            StatusStringItem<?, L> nameItem = new ClassicPatternNameStatusStringItem<>(runtimeData, m, converters);

            // The name item is added before the value item, so each classic pair stays adjacent
            // and in that order.
            result.add(new Prioritized<>(StatusStringItem.PATTERN,
                    new CloseableValue<StatusStringItem<?, L>>(nameItem)));
            result.add(new Prioritized<>(StatusStringItem.PATTERN,
                    new CloseableValue<StatusStringItem<?, L>>(valueItem)));
        }

        // Fibonacci models get only a name item, no value item.
        for (FibonacciPatternStorableModel fibStorableModel: fibModels) {
            StatusStringItem<?, L> nameItem = new FibonacciPatternNameStatusStringItem<>(
                    fibRuntimeData, fibStorableModel, converters
            );
            result.add(new Prioritized<>(StatusStringItem.PATTERN,
                    new CloseableValue<StatusStringItem<?, L>>(nameItem)));
        }


        return result;
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(
            SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters) {
        // Status string pieces are not used for patterns.
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraphModel,
            ChartItem chartItem,
            CrosshairPoint mousePoint,
            ConvertersAndFormatters converters) {
        // Patterns add nothing to the tooltip.
        return Collections.emptyList();
    }


    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(
            SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters) {

        if (!needPatterns(subgraphModel))
            return Collections.emptyList();

        List<ClassicPatternStorableModel> models = model.getClassicModels();
        List<FibonacciPatternStorableModel> fibModels = model.getFibModels();
        // Capacity is exact: one fixed item per classic model and one per Fibonacci model.
        List<Prioritized<FixedDataBoxItem<L>>> result = new ArrayList<>(models.size()+fibModels.size());

        for (ClassicPatternStorableModel m : models) {
            FixedDataBoxItem<L> nameItem = new ClassicPatternFixedDataBoxItem<>(runtimeData, m, converters);

            // Every pattern item uses PATTERN_PRIORITY, so classic items come before Fibonacci
            // ones in list order.
            result.add(new Prioritized<FixedDataBoxItem<L>>(FixedDataBoxItem.PATTERN_PRIORITY, nameItem));
        }

        for (FibonacciPatternStorableModel fibStorableModel : fibModels) {
            FixedDataBoxItem<L> nameItem = new FibonacciPatternFixedDataBoxItem<>(fibRuntimeData, fibStorableModel, converters);
            result.add(new Prioritized<FixedDataBoxItem<L>>(FixedDataBoxItem.PATTERN_PRIORITY, nameItem));
        }

        return result;
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(
            SubgraphModel<I> subgraphModel,
            ConvertersAndFormatters converters) {
        // Fixed data box pieces are not used for patterns.
        return Collections.emptyList();
    }



    /**
     * Shared guard for the three factory methods; it combines the local model, the subgraph's
     * indicators and the chart state owner in one static check.
     */
    private boolean needPatterns(SubgraphModel<? extends I> subgraphModel) {
        return PatternsSubgraphMixin.isValidExecutionContext(model, subgraphModel.getIndicators(), chartStateOwner);
    }

}
