/*
 * Draws the background layer of the volume part of the monkey bars indicator by handing each
 * indicator's volume profile model to an injected sequence painter. Each paint call takes one
 * x-axis converter for the whole subgraph and then walks the subgraph's indicators. For each one
 * it resolves that indicator's y-axis converter and formatter before delegating. The code follows
 * the monkey bars background painter, but it reads the volume profile model of type P instead of
 * the monkey bars profile model.
 */
package com.fenvetro.toschart.monkeybars.painter;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

/**
 * This painter is responsible for drawing Monkey Volume indicator on the chart.
 *
 * @param <V> additional calculations profile value base.
 * @param <L> LAF base.
 */
public class MonkeyVolumeBackgroundPainter<V extends MonkeyBarsValue, P extends SimpleChartProfileValue,
        I extends MonkeyBarsIndicatorModel<V, P>, L extends ToschartThinkScriptLafOwner>
        implements BackgroundPainter<L> {

    /**
     * Queried for its indicator list on every paint call, not cached, so each repaint reflects the
     * current contents.
     */
    private final SubgraphModel<I> subgraphModel;
    private final ConvertersAndFormatters converters;
    /**
     * Typed to profile models of P, which matches what the volume profile getter returns and rules
     * out passing the monkey bars profile model.
     */
    private final DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>> painter;

    public MonkeyVolumeBackgroundPainter(SubgraphModel<I> subgraphModel,
                                       ConvertersAndFormatters converters,
                                       DataSequencePainter<ToschartThinkScriptLafOwner,
                                               ProfileModel<P>> painter) {
        this.painter = painter;
        this.subgraphModel = subgraphModel;
        this.converters = converters;
    }

    @Override
    public void paint(ChartGraphics<? extends L> graphics, VisibleChartData visibleData) {
        // Takes no indicator argument, so a single instance is reused for all indicators in the
        // loop.
        XAxisConverter xConverter = converters.getXConverter();
        // An empty indicator list means the loop body never runs and nothing is painted.
        for (I indicatorModel : subgraphModel.getIndicators()) {
            // The y mapping comes from each indicator, so the volume profile is scaled by its
            // owning indicator's axis.
            YAxisConverter yConverter = converters.getYConverter(indicatorModel);
            ChartFormatter yFormatter = converters.getYFormatter(indicatorModel);
            painter.paintBackground(graphics,
                    indicatorModel.getVolumeProfileModel(),
                    visibleData,
                    xConverter,
                    yConverter,
                    yFormatter);
        }
    }
}
