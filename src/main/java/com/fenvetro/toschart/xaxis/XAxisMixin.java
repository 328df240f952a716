/*
 * Adds vertical scale lines to a subgraph's background buffer layer and refreshes the axis marks
 * before each background paint. The scale-lines painter reads the controller's model, so the
 * recalculate call made just before painting keeps the lines matched to the current zoom and size.
 * Passing a null painter keeps the mark refresh but draws no lines.
 */
package com.fenvetro.toschart.xaxis;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;
import com.fenvetro.toschart.xaxis.painter.VerticalScaleLinesPainter;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class XAxisMixin<I extends IndicatorModel, L extends XAxisLafOwner> extends SubgraphMixin<I, L> {

    private final XAxisController<?> controller;
    private final VerticalScaleLinesPainter scaleLinesPainter;

    public XAxisMixin(XAxisController<?> controller) {
        this(controller, new VerticalScaleLinesPainter(controller.getModel()));
    }

    /**
     * A null scaleLinesPainter is allowed and makes createBufferLayerPainters return an empty set.
     */
    public XAxisMixin(XAxisController<?> controller, @Nullable VerticalScaleLinesPainter scaleLinesPainter) {
        this.controller = controller;
        this.scaleLinesPainter = scaleLinesPainter;
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<I> model, ConvertersAndFormatters converters) {
        if (scaleLinesPainter == null) {
            return Collections.emptySet();
        } else {
            // A one-element set holding the single painter, wrapped with priority 400.
            return Collections.<Prioritized<? extends BackgroundPainter<? super L>>>singleton(Prioritized.<BackgroundPainter<? super L>>create(400, scaleLinesPainter));
        }
    }

    @Override
    public void beforeBackgroundPaint(SubgraphModel<I> model, ConvertersAndFormatters converters) {
        // The superclass step runs first, then the marks are recomputed so the scale lines drawn
        // in this pass use fresh values.
        super.beforeBackgroundPaint(model, converters);
        controller.recalculate();
    }
}
