/*
 * Connects the expanded monkey-bars profile painters to a chart subgraph. The constructor fills a
 * fixed map from painting type to painter. The value area and point of control painters share one
 * entry through a multiplexor, and the close, open and value painters each get their own entry.
 * fillYDataAccumulator asks only the value painter for vertical range, once for each visible
 * symbol indicator. createBufferLayerPainters wraps every map entry in a background painter at
 * that type's background priority, but only when the subgraph holds a symbol indicator.
 */
package com.fenvetro.toschart.monkeybarsexp;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.base.painter.PainterMultiplexor;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.monkeybarsexp.api.MonkeyBarsExpandedSettings;
import com.fenvetro.toschart.monkeybarsexp.painter.MonkeyBarsExpandedBackgroundPainter;
import com.fenvetro.toschart.monkeybarsexp.painter.MonkeyBarsExpandedPainter;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedValue;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType;
import com.fenvetro.toschart.thinkscript.painter.profile.PointOfControlPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfileClosePainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfileOpenPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfilePainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ValueAreaPainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MonkeyBarsExpandedSubgraphMixin<L extends ToschartThinkScriptLafOwner> extends SubgraphMixin<ThinkscriptIndicatorModel, L>
{
    /**
     * Opacity levels handed to the value area painter for its edge and inner colours; the edge
     * gets the larger of the two.
     */
    private static final int MONKEY_BARS_VA_EDGE_COLOR_OPACITY = 13;
    private static final int MONKEY_BARS_VA_INNER_COLOR_OPACITY = 3;

    /**
     * Read by both fillYDataAccumulator and createBufferLayerPainters; an EnumMap iterates in the
     * enum's declaration order, so background painters are created in that order.
     */
    private final Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, MonkeyBarsExpandedProfileModel>> monkeyPainters;


    public MonkeyBarsExpandedSubgraphMixin(MonkeyBarsExpandedSettings settings)
    {
        Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, MonkeyBarsExpandedProfileModel>> monkeyPainters = new EnumMap<>(ThinkscriptPaintingType.class);
        // Putting value area and point of control under one key means they become a single
        // background layer sharing one background priority.
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_POC_VA, new PainterMultiplexor<ToschartThinkScriptLafOwner, MonkeyBarsExpandedProfileModel>(
                Arrays.<DataSequencePainter<ToschartThinkScriptLafOwner, MonkeyBarsExpandedProfileModel>>asList(
                        new ValueAreaPainter<MonkeyBarsExpandedValue, MonkeyBarsExpandedProfileModel>(ProfilePainter.DECREASED_OPACITY_COEFF, MONKEY_BARS_VA_EDGE_COLOR_OPACITY, MONKEY_BARS_VA_INNER_COLOR_OPACITY),
                        new PointOfControlPainter<MonkeyBarsExpandedValue, MonkeyBarsExpandedProfileModel>()
                )
        ));
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_CLOSE, new ProfileClosePainter<MonkeyBarsExpandedValue, MonkeyBarsExpandedProfileModel>());
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_OPEN, new ProfileOpenPainter<MonkeyBarsExpandedValue, MonkeyBarsExpandedProfileModel>());
        // The only painter built from the settings, and the only one consulted for the y range.
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_VALUES, new MonkeyBarsExpandedPainter(settings));
        // The view is unmodifiable and the local map is not kept elsewhere, so the painter set
        // cannot change after construction.
        this.monkeyPainters = Collections.unmodifiableMap(monkeyPainters);
    }

    @Override
    public void fillYDataAccumulator(
            YDataAccumulator result,
            Set<ThinkscriptIndicatorModel> visibleIndicators, VisibleChartData visibleChartData,
            ChartData chartData, TimeAxisConverter timeAxisConverter, L lafOwner)
    {
        // Indicators other than SYMBOL add nothing to the range; with two visible symbol
        // indicators the value painter runs twice, each time with that indicator's own expanded
        // monkey-bars settings.
        for (ThinkscriptIndicatorModel indicator : visibleIndicators) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                monkeyPainters.get(ThinkscriptPaintingType.MONKEY_BARS_VALUES)
                        .fillYDataAccumulator(result, indicator.getUiSettings().getMonkeyBarsExp(), visibleChartData, timeAxisConverter, lafOwner);
            }
        }
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel, ConvertersAndFormatters converters)
    {
        // Stays empty when no symbol indicator exists; otherwise it gets one prioritized
        // background painter per map entry, each sharing the same subgraph model and converters.
        Set<Prioritized<? extends BackgroundPainter<? super L>>> result = new HashSet<>();
        // Checks all indicators of the subgraph, not only the visible ones that
        // fillYDataAccumulator uses.
        if (containsIndicatorType(subgraphModel, IndicatorType.SYMBOL)) {
            for (Map.Entry<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, MonkeyBarsExpandedProfileModel>> entry : monkeyPainters
                    .entrySet()) {
                DataSequencePainter<ToschartThinkScriptLafOwner, MonkeyBarsExpandedProfileModel> painter = entry.getValue();
                ThinkscriptPaintingType key = entry.getKey();
                result.add(Prioritized.create(key.getBackgroundPriority(), new MonkeyBarsExpandedBackgroundPainter<L>(subgraphModel, converters, painter)));
            }
        }
        return result;
    }

    /**
     * Linear scan that stops at the first match; an empty indicator list gives false.
     */
    private static boolean containsIndicatorType(SubgraphModel<ThinkscriptIndicatorModel> model, IndicatorType type)
    {
        for (ThinkscriptIndicatorModel indicatorModel : model.getIndicators()) {
            if (indicatorModel.getType() == type) {
                return true;
            }
        }
        return false;
    }
}
