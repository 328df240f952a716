package com.fenvetro.toschart.databox.floating;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;

/**
 * Provides a common structure for {@link FloatingDataBoxRow} in which formatter is used.
 * <p>
 * Used formatter depends on {@link FloatingDataBoxRow} needs.
 *
 */
public abstract class SingleItemDataBoxRow<L> implements FloatingDataBoxRow<L> {
    /**
     * The formatter is fixed at construction and passed to every update.
     */
    private final ChartFormatter formatter;

    protected SingleItemDataBoxRow(ChartFormatter formatter) {
        this.formatter = formatter;
    }

    /**
     * This is final so subclasses implement the formatter overload instead. The crosshair point is
     * dropped, so those rows see only the chart item.
     */
    @Override
    public final void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        update(chartItem, formatter, laf);
    }

    protected abstract void update(ChartItem chartItem, ChartFormatter formatter, L laf);
}
