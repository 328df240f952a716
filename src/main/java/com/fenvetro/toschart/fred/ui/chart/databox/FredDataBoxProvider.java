/*
 * Supplies the FRED rows of the floating data box for one subgraph. Each call builds a fresh list
 * with one symbol row, then one value row per indicator in the subgraph, each wrapped in
 * Prioritized with a fixed number. The shared subscription provider is passed to the symbol row,
 * and each value row gets the Y formatter that the converters give for its own indicator.
 */
package com.fenvetro.toschart.fred.ui.chart.databox;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxProvider;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.fred.chart.model.FredHlocModel;
import com.fenvetro.toschart.fred.chart.model.FredIndicatorModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.fred.ui.chart.FredSubscriptionProvider;

import java.util.ArrayList;
import java.util.List;

class FredDataBoxProvider implements FloatingDataBoxProvider<FredIndicatorModel, FredLookAndFeel> {
    private final FredSubscriptionProvider keyProvider;

    FredDataBoxProvider(FredSubscriptionProvider keyProvider) {
        this.keyProvider = keyProvider;
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<FredLookAndFeel>>> createFloatingDataBoxRows(
        SubgraphModel<FredIndicatorModel> subgraphModel,
        ConvertersAndFormatters converters)
    {
        List<Prioritized<FloatingDataBoxRow<FredLookAndFeel>>> rows = new ArrayList<>();

        // A new symbol row is created on each call, so rows are never shared between calls.
        FloatingDataBoxRow<FredLookAndFeel> row = new FredSymbolDataBoxRow(keyProvider);
        rows.add(new Prioritized<>(100, row)); // symbol will be bold

        // A subgraph with no indicators yields only the symbol row; with two indicators the list
        // holds three rows, prioritized 100, 150 and 150.
        for (FredIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            FredHlocModel model = indicatorModel.getHlocModel();
            rows.add(new Prioritized<>(150,
                new FredValueDataBoxRow(model, converters.getYFormatter(indicatorModel))));
        }
        return rows;
    }
}
