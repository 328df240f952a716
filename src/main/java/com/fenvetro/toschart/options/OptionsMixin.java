/*
 * Adds option tooltips and option painting to a chart subgraph. Both apply only when the model
 * reports options as shown and the subgraph holds at least one SYMBOL-type indicator. getTooltip
 * asks OptionsPainter for the option under the mouse. createBufferLayerPainters supplies an
 * OptionsPainter at priority 700. Both methods check the same condition, so they are active
 * together, and they read the model again on every call.
 */
package com.fenvetro.toschart.options;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.options.laf.OptionsLafOwner;
import com.fenvetro.toschart.options.painter.OptionsPainter;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class OptionsMixin<I extends IndicatorModel, L extends OptionsLafOwner> extends SubgraphMixin<I, L> {

    private final OptionsMixinModel model;

    public OptionsMixin(OptionsMixinModel model) {
        this.model = model;
    }

    @Override
    public List<HtmlPiece> getTooltip(L lafOwner, SubgraphModel<I> subgraphModel,
        Point2D mousePoint, VisibleChartData visibleData, ConvertersAndFormatters converters)
    {
        // Both conditions must hold. If options are hidden, or the subgraph has no SYMBOL-type
        // indicator, the method returns an empty list.
        if (model.isOptionsShown() && needOptions(subgraphModel)) {
            OptionInfo optionInfo = OptionsPainter.findOptionMouseOver(
                lafOwner.getOptionsLaf(), converters, visibleData, mousePoint);
            // A null result means no option is under the mouse point, so the method returns no
            // tooltip.
            if (optionInfo == null) {
                return Collections.emptyList();
            }
            return Collections.singletonList(optionInfo.getTooltip());
        }

        return Collections.emptyList();
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
        SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters)
    {
        if (model.isOptionsShown() && needOptions(subgraphModel)) {
            // Wrapped with priority 700 to fix its order among the buffer-layer painters.
            return Collections.singleton(Prioritized.create(700,
                new OptionsPainter(converters)));
        }

        return Collections.emptySet();
    }

    /**
     * Returns on the first SYMBOL-type indicator it finds. An empty indicator list gives false.
     * The loop variable hides the model field inside this method.
     */
    private boolean needOptions(SubgraphModel<I> subgraphModel) {
        for (IndicatorModel model : subgraphModel.getIndicators()) {
            IndicatorType type = model.getType();
            if (type == IndicatorType.SYMBOL) {
                return true;
            }
        }
        return false;
    }

}
