/*
 * Builds two fixed painter tables keyed by ThinkscriptPaintingType: one for an indicator's
 * monkey-bars profile model and one for its volume profile model. fillYDataAccumulator runs every
 * painter in both tables over each indicator so that all of them add to the y-range.
 * createBufferLayerPainters wraps each painter in a background painter, prioritized by its
 * painting type. MONKEY_BARS_POC_VA is a key in both tables, so value area and point of control
 * are painted for both models. The tables are built once in the constructor and shared by every
 * later call.
 */
package com.fenvetro.toschart.monkeybars;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.base.painter.PainterMultiplexor;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.monkeybars.painter.MonkeyBarsBackgroundPainter;
import com.fenvetro.toschart.monkeybars.painter.MonkeyVolumeBackgroundPainter;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsColorSettings;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPaintingType;
import com.fenvetro.toschart.thinkscript.painter.profile.PointOfControlPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfileClosePainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfileInitialBalancePainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfileOpenPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ProfilePainter;
import com.fenvetro.toschart.thinkscript.painter.profile.ValueAreaPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.monkey.MonkeyBarsPainter;
import com.fenvetro.toschart.thinkscript.painter.profile.simple.SimpleProfileBarsPainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MonkeyBarsSubgraphMixin<V extends MonkeyBarsValue, P extends SimpleChartProfileValue, L extends ToschartThinkScriptLafOwner>
        extends SubgraphMixin<MonkeyBarsIndicatorModel<V, P>, L>
{

    /**
     * The value-area painters of both tables take these opacities, edge first and then inner.
     */
    private static final int MONKEY_BARS_VA_EDGE_COLOR_OPACITY = 13;
    private static final int MONKEY_BARS_VA_INNER_COLOR_OPACITY = 3;
    /**
     * Opacity passed only to the volume bars painter.
     */
    private static final int PROFILE_BARS_OPACITY = 27;

    /**
     * Keyed by painting type; a key holds one painter, so several painters for one type must be
     * combined before being stored.
     */
    private final Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<V>>> monkeyPainters;
    private final Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>>> volumePainters;

    /**
     * The settings object reaches only MonkeyBarsPainter; every other painter is built without it.
     */
    public MonkeyBarsSubgraphMixin(MonkeyBarsColorSettings settings)
    {
        // The painters are filled into a local EnumMap and then wrapped read-only. Iteration
        // therefore follows the declaration order of ThinkscriptPaintingType, and no later call
        // can change the table.
        Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<V>>> monkeyPainters = 
                new EnumMap<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<V>>>(ThinkscriptPaintingType.class);
        // PainterMultiplexor puts ValueAreaPainter and then PointOfControlPainter under the single
        // POC_VA key. The cast on the first element lets Arrays.asList infer the common
        // DataSequencePainter type.
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_POC_VA, new PainterMultiplexor<ToschartThinkScriptLafOwner, ProfileModel<V>>(
                Arrays.asList((DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<V>>) new ValueAreaPainter<V, ProfileModel<V>>(
                        ProfilePainter.DECREASED_OPACITY_COEFF, MONKEY_BARS_VA_EDGE_COLOR_OPACITY, MONKEY_BARS_VA_INNER_COLOR_OPACITY),
                        new PointOfControlPainter<V, ProfileModel<V>>())));
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_CLOSE, new ProfileClosePainter<V, ProfileModel<V>>());
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_OPEN, new ProfileOpenPainter<V, ProfileModel<V>>());
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_INITIAL_BALANCE, new ProfileInitialBalancePainter<V, ProfileModel<V>>());        
        // The monkey table holds five painters: POC_VA, close, open, initial balance and the bars
        // themselves.
        monkeyPainters.put(ThinkscriptPaintingType.MONKEY_BARS_VALUES, new MonkeyBarsPainter<V>(settings));
        this.monkeyPainters = Collections.<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<V>>> unmodifiableMap(
                monkeyPainters);

        Map<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>>> volumePainters = 
                new EnumMap<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>>>(ThinkscriptPaintingType.class);
        // The volume table holds two painters: the volume bars and its own POC_VA pair.
        volumePainters.put(ThinkscriptPaintingType.MONKEY_BARS_VOLUME, new SimpleProfileBarsPainter<P>(true, false, PROFILE_BARS_OPACITY));
        volumePainters.put(ThinkscriptPaintingType.MONKEY_BARS_POC_VA, new PainterMultiplexor<ToschartThinkScriptLafOwner, ProfileModel<P>>(
                Arrays.asList((DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>>) new ValueAreaPainter<P, ProfileModel<P>>(ProfilePainter.DECREASED_OPACITY_COEFF, MONKEY_BARS_VA_EDGE_COLOR_OPACITY, MONKEY_BARS_VA_INNER_COLOR_OPACITY),
                        new PointOfControlPainter<P, ProfileModel<P>>(true))));
        this.volumePainters = Collections.<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>>> unmodifiableMap(volumePainters);
    }

    @Override
    public void fillYDataAccumulator(YDataAccumulator result, Set<MonkeyBarsIndicatorModel<V, P>> indicators, VisibleChartData visibleChartData, ChartData chartData,
            TimeAxisConverter timeAxisConverter, L lafOwner)
    {
        // Each indicator adds the monkey-bars profile first and then the volume profile, each
        // through its own table, to the one accumulator.
        for (MonkeyBarsIndicatorModel<V, P> indicator : indicators) {
            // Each model is fetched once per indicator and reused by every painter in its table.
            ProfileModel<V> profileModel = indicator.getProfileModel();
            for (DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<V>> painter : monkeyPainters.values()) {
                painter.fillYDataAccumulator(result, profileModel, visibleChartData, timeAxisConverter, lafOwner);
            }
            ProfileModel<P> volumeModel = indicator.getVolumeProfileModel();
            for (DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>> painter : volumePainters.values()) {
                painter.fillYDataAccumulator(result, volumeModel, visibleChartData, timeAxisConverter, lafOwner);
            }
        }
    }

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super L>>> createBufferLayerPainters(SubgraphModel<MonkeyBarsIndicatorModel<V, P>> subgraphModel,
            ConvertersAndFormatters converters)
    {
        // A new set of background painters is built on each call. Ordering comes from the attached
        // priorities, not from the set.
        Set<Prioritized<? extends BackgroundPainter<? super L>>> result = new HashSet<Prioritized<? extends BackgroundPainter<? super L>>>();
        for (Map.Entry<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<V>>> entry : monkeyPainters.entrySet()) {
            DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<V>> painter = entry.getValue();
            ThinkscriptPaintingType key = entry.getKey();
            // The priority comes from the painting type, so both POC_VA painters share one
            // background priority. Each wrapper is given the subgraph model and the converters
            // along with its painter.
            result.add(Prioritized.<BackgroundPainter<? super L>> create(key.getBackgroundPriority(), new MonkeyBarsBackgroundPainter<V, P, MonkeyBarsIndicatorModel<V, P>, L>(subgraphModel, converters, painter)));
        }
        for (Map.Entry<ThinkscriptPaintingType, DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>>> entry : volumePainters.entrySet()) {
            DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>> painter = entry.getValue();
            ThinkscriptPaintingType key = entry.getKey();
            // Volume painters are wrapped in MonkeyVolumeBackgroundPainter instead, which takes
            // the same subgraph model and converters. With five monkey entries and two volume
            // entries, seven painters are added.
            result.add(Prioritized.<BackgroundPainter<? super L>> create(key.getBackgroundPriority(), new MonkeyVolumeBackgroundPainter<V, P, MonkeyBarsIndicatorModel<V, P>, L>(subgraphModel, converters, painter)));
        }
        return result;
    }

}
