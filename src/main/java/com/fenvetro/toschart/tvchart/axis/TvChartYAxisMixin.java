/*
 * Extends the Y axis mixin so that, after the parent prepares for background painting, the
 * subgraph's scale line colour is set from a supplied colour. The supplier is queried at each such
 * paint, so colour changes show up on the next repaint.
 */
package com.fenvetro.toschart.tvchart.axis;

import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.yaxis.YAxisMixin;
import com.fenvetro.toschart.yaxis.api.YAxisCalculator;
import com.fenvetro.toschart.yaxis.api.YAxisFormatterLogic;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;

import java.awt.Color;
import java.util.List;
import java.util.function.Supplier;

/**
 * Sets scale line color of the subgraph from the supplier before background painting.
 */
public class TvChartYAxisMixin<I extends IndicatorModel, L extends YAxisLafOwner> extends YAxisMixin<I, L> {

    /**
     * Read on every background paint rather than cached, so it may return a different colour each
     * time.
     */
    private final Supplier<Color> scaleLineColorSupplier;

    public TvChartYAxisMixin(
            YAxisCalculator marksCalculator,
            List<YAxisPainter<I>> yAxisPainters,
            YAxisFormatterLogic<I> formatterLogic,
            L laf,
            BufferTrigger bufferTrigger,
            Supplier<Color> scaleLineColorSupplier
    ) {
        super(marksCalculator, yAxisPainters, formatterLogic, laf, bufferTrigger);
        this.scaleLineColorSupplier = scaleLineColorSupplier;
    }

    @Override
    public void beforeBackgroundPaint(SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        // The parent's preparation runs first; the colour is then set on the subgraph so it is in
        // place for the background painting that follows.
        super.beforeBackgroundPaint(subgraphModel, converters);
        this.setScaleLineColor(subgraphModel);
    }

    private void setScaleLineColor(SubgraphModel<I> subgraphModel) {
        this.getController().setScaleLinesColor(subgraphModel, this.scaleLineColorSupplier.get());
    }
}
