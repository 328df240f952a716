/*
 * Turns each indicator in a subgraph into prioritized floating data box rows, choosing the row
 * layout by indicator type. SPECIAL indicators add nothing, and JAVA indicators get one value row
 * per plot. VOLUME indicators get a title row for their first plot, followed by delta value rows
 * for the rest. Any other type throws UnsupportedOperationException and stops the whole build.
 */
package com.fenvetro.toschart.productcurve.databox;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.databox.floating.FloatingDataBoxProvider;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.productcurve.core.PdcIndicatorModel;
import com.fenvetro.toschart.productcurve.core.PdcPlotModel;
import com.fenvetro.toschart.productcurve.databox.rows.DeltaTitleDataBoxRow;
import com.fenvetro.toschart.productcurve.databox.rows.PdcDataBoxRow;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;

import java.util.ArrayList;
import java.util.List;

public class PdcDataBoxProvider implements FloatingDataBoxProvider<PdcIndicatorModel, PdcLookAndFeel> {

    @Override
    public List<Prioritized<FloatingDataBoxRow<PdcLookAndFeel>>> createFloatingDataBoxRows(
        SubgraphModel<PdcIndicatorModel> subgraphModel, ConvertersAndFormatters converters)
    {
        List<Prioritized<FloatingDataBoxRow<PdcLookAndFeel>>> result = new ArrayList<>();

        for (PdcIndicatorModel model : subgraphModel.getIndicators()) {
            // The Y formatter is fetched once per indicator and shared by every row built for that
            // indicator's plots.
            ChartFormatter formatter = converters.getYFormatter(model);

            switch (model.getType()) {
            case SPECIAL:
                break;
            case JAVA:
                for (PdcPlotModel pdcPlotModel : model.getPlots()) {
                    result.add(new Prioritized<FloatingDataBoxRow<PdcLookAndFeel>>(
                        150, new PdcDataBoxRow(pdcPlotModel, false, converters, formatter)));
                }
                break;
            case VOLUME:
                List<PdcPlotModel> plots = model.getPlots();
                // A VOLUME indicator needs at least one plot, because plots.get(0) throws on an
                // empty list. The first plot only names the delta title and gets no value row; the
                // title is given priority 300 against 150 for value rows.
                DeltaTitleDataBoxRow titleRow = new DeltaTitleDataBoxRow(plots.get(0));
                result.add(new Prioritized<FloatingDataBoxRow<PdcLookAndFeel>>(
                    300, titleRow));
                // Starting at index 1 skips the title plot. These rows pass delta as true, so they
                // format the plot's values-key number rather than the PdcValue's own value.
                for (int i = 1; i < plots.size(); i++) {
                    result.add(new Prioritized<FloatingDataBoxRow<PdcLookAndFeel>>(
                        150, new PdcDataBoxRow(plots.get(i), true, converters, formatter)));
                }
                break;
            default:
                throw new UnsupportedOperationException("Unexpected indicator type: " + model.getType());
            }
        }

        return result;
    }
}
