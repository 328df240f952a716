/*
 * Adds price bubbles to a subgraph by supplying one bubble painter as a buffer layer and by
 * widening the y-axis range for those bubbles. Both paths use the same settings and the same up
 * and down custom bubble providers, which are fixed at construction. The shorter constructor uses
 * providers that return no custom bubbles, so only the bubbles driven by the settings remain.
 */
package com.fenvetro.toschart.bubbles;

import com.fenvetro.toschart.bubbles.api.BubblesMixinSettings;
import com.fenvetro.toschart.bubbles.api.CustomBubblesProvider;
import com.fenvetro.toschart.bubbles.laf.BubbleLafOwner;
import com.fenvetro.toschart.bubbles.painter.BubblePainter;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.util.Collections;
import java.util.Set;

public class BubblesMixin<I extends IndicatorModel, C, L extends BubbleLafOwner & FontLafOwner & FontSizeConverterOwner> extends SubgraphMixin<I, L> {

    /**
     * A single shared lambda that returns an empty list for any indicator and item; it serves
     * every type pair because it never uses its inputs.
     */
    private static final CustomBubblesProvider EMPTY_BUBBLES_PROVIDER = (indicatorModel, item) -> Collections.emptyList();

    private final BubblesMixinSettings settings;
    private final ColorConverter<C, L> colorConverter;
    private final CustomBubblesProvider<I, C> customUpBubblesProvider;
    private final CustomBubblesProvider<I, C> customDownBubblesProvider;

    public BubblesMixin(BubblesMixinSettings settings, ColorConverter<C, L> colorConverter,
        CustomBubblesProvider<I, C> customUpBubblesProvider, CustomBubblesProvider<I, C> customDownBubblesProvider) {
        this.settings = settings;
        this.colorConverter = colorConverter;
        this.customUpBubblesProvider = customUpBubblesProvider;
        this.customDownBubblesProvider = customDownBubblesProvider;
    }

    public BubblesMixin(BubblesMixinSettings settings, ColorConverter<C, L> colorConverter) {
        // Both up and down providers are the empty provider, so no custom bubbles are produced.
        this(settings, colorConverter, emptyProvider(), emptyProvider());
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
        SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        // Each call builds a new BubblePainter bound to this subgraph and these converters,
        // wrapped with priority 11000 in a one-element set.
        return Collections.singleton(Prioritized.create(11_000,
            new BubblePainter<>(subgraphModel, converters, settings, colorConverter, customUpBubblesProvider,
                customDownBubblesProvider)));
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, Set<I> indicators,
        VisibleChartData visibleChartData, ChartData chartData, TimeAxisConverter timeAxisConverter, L lafOwner) {
        // Passes the same providers and settings that the painter built in
        // createBufferLayerPainters receives, so range filling and painting use the same bubble
        // inputs.
        BubblePainter.fillYDataAccumulator(result, indicators, visibleChartData, customUpBubblesProvider,
            customDownBubblesProvider, lafOwner, settings);
    }

    /**
     * Returns the shared raw-typed provider under the caller's generic types.
     */
    private static <I extends IndicatorModel, C> CustomBubblesProvider<I, C> emptyProvider() {
        return EMPTY_BUBBLES_PROVIDER;
    }
}
