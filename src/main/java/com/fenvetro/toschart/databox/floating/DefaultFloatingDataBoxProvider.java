/*
 * Builds the default floating data box rows for one subgraph. Every subgraph gets a row for the
 * value at the crosshair. A date row is added only when dates are enabled and the subgraph index
 * is 0. The no-argument constructor enables dates. Each row is wrapped with its fixed priority,
 * and the panel later sorts rows by that priority.
 */
package com.fenvetro.toschart.databox.floating;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.databox.floating.rows.DateDataBoxRow;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.floating.rows.YCoordinateDataBoxRow;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.model.DataBoxLafOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of the provider for floating data box rows.
 * Creates rows for current Y value and, optionally, date.
 *
 */
public class DefaultFloatingDataBoxProvider<I extends IndicatorModel, L extends DataBoxLafOwner> implements FloatingDataBoxProvider<I, L> {
    private final boolean withDate;

    public DefaultFloatingDataBoxProvider(boolean withDate) {
        this.withDate = withDate;
    }

    public DefaultFloatingDataBoxProvider() {
        this(true);
    }

    @Override
    public List<Prioritized<FloatingDataBoxRow<L>>> createFloatingDataBoxRows(SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        boolean needDate = needDate(subgraphModel);
        // Sizes the list for exactly the rows about to be added: two with a date, one without.
        List<Prioritized<FloatingDataBoxRow<L>>> result = new ArrayList<>(needDate ? 2 : 1);

        if (needDate) {
            // The date row is given the formatter returned by getYFormatter(null).
            ChartFormatter formatter = converters.getYFormatter(null);
            FloatingDataBoxRow<L> dateRow = new DateDataBoxRow<>(formatter);
            // Rows are added date first, but display order comes from DATE_PRIORITY and Y_PRIORITY
            // once the panel sorts them.
            result.add(new Prioritized<>(FloatingDataBoxRow.DATE_PRIORITY, dateRow));
        }

        FloatingDataBoxRow<L> yRow = new YCoordinateDataBoxRow<>(converters);
        result.add(new Prioritized<>(FloatingDataBoxRow.Y_PRIORITY, yRow));

        return result;
    }

    /**
     * Protected and final so subclasses can reuse the rule but not change it: dates are enabled
     * and the model's index is 0.
     */
    protected final boolean needDate(SubgraphModel<? extends I> model) {
        if (!withDate) {
            return false;
        }
        return model.getIndex() == 0;
    }
}
