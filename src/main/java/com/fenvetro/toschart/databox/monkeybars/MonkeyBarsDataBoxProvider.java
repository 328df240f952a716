/*
 * Supplies a monkey bars profile's open, high, low, close and range to three data box forms: fixed
 * items, floating rows and status string items. Each of these factories finds the subgraph's first
 * symbol indicator, takes its entire monkey profile key and the Y formatter, and delegates
 * building to MonkeyBarsDataBoxUtil. A subgraph without a symbol indicator gets empty lists. Fixed
 * pieces, status string pieces and tooltip text are not produced and always come back empty.
 */
package com.fenvetro.toschart.databox.monkeybars;

import com.fenvetro.toschart.core.model.SubgraphModel;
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
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Aggregated data box provider. Provides data for corresponding databoxes for HLOCR values.
 */
public class MonkeyBarsDataBoxProvider<I extends MonkeyBarsIndicatorModel<?, ?>, L extends DataBoxLafOwner & StatusStringLaf> implements DataBoxProvider<I, L> {
    @Override
    public List<Prioritized<FixedDataBoxItem<L>>> createItemsForBasePiece(SubgraphModel<I> subgraphModel,
                                                                          ConvertersAndFormatters converters) {
        // Only the symbol indicator's profile is shown; any other monkey bars indicator in the
        // subgraph is skipped.
        I model = getSymbolIndicator(subgraphModel);

        if (model == null) {
            return Collections.emptyList();
        }

        // Every factory asks for getYFormatter(null), so all three forms format prices the same
        // way.
        ChartFormatter formatter = converters.getYFormatter(null);
        // The items later read their values from each chart item under this key.
        return MonkeyBarsDataBoxUtil.createHlocrFixedItems(model.getEntireMonkeyProfileKey(), formatter);
    }

    @Override
    public List<Prioritized<FixedDataBoxPiece<L>>> createFixedDataBoxPieces(SubgraphModel<I> subgraphModel,
                                                                            ConvertersAndFormatters converters) {
        // No extra fixed pieces; the monkey bars entries go in through createItemsForBasePiece.
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(SubgraphModel<I> subgraphModel,
                                                                              ConvertersAndFormatters converters) {
        // Same lookup as for fixed items; no symbol indicator means no floating rows.
        I model = getSymbolIndicator(subgraphModel);

        if (model == null) {
            return Collections.emptyList();
        }

        ChartFormatter formatter = converters.getYFormatter(null);
        return MonkeyBarsDataBoxUtil.createHlocrFloatingRows(model.getEntireMonkeyProfileKey(), formatter);
    }

    @Override
    public List<Prioritized<CloseableValue<StatusStringItem<?, L>>>> createStatusStringItems(SubgraphModel<I> subgraphModel,
                                                                                             ConvertersAndFormatters converters) {
        // Same lookup again; the status string items use the short names from
        // MonkeyBarsDataBoxUtil.
        I model = getSymbolIndicator(subgraphModel);
        if (model == null) {
            return Collections.emptyList();
        }

        ChartFormatter formatter = converters.getYFormatter(null);
        return MonkeyBarsDataBoxUtil.createHlocrStatusStringItems(model.getEntireMonkeyProfileKey(), formatter);
    }

    @Override
    public List<Prioritized<StatusStringPiece<L>>> createStatusStringPieces(SubgraphModel<I> subgraphModel,
                                                                            ConvertersAndFormatters converters) {
        return Collections.emptyList();
    }

    @Override
    public List<Prioritized<String>> getTooltipText(SubgraphModel<I> subgraphModel, ChartItem chartItem,
                                                    CrosshairPoint mousePoint, ConvertersAndFormatters converters) {
        // No tooltip lines are contributed, whatever the crosshair position.
        return Collections.emptyList();
    }

    /**
     * Linear scan returning the first SYMBOL indicator in iteration order, or null when there is
     * none; like DataBoxMixin.withSymbol, but it returns the indicator itself.
     */
    @Nullable
    private static <I extends MonkeyBarsIndicatorModel<?, ?>> I getSymbolIndicator(SubgraphModel<I> model) {
        for (I indicatorModel : model.getIndicators()) {
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                return indicatorModel;
            }
        }
        return null;
    }
}
