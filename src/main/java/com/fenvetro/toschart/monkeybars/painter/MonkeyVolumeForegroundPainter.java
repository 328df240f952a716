/*
 * Draws the foreground layer of the volume part of the monkey bars indicator in response to the
 * crosshair. A paint call does nothing unless the crosshair is in this painter's own subgraph.
 * Otherwise it converts the crosshair to a point once, takes one shared x-axis converter, and
 * walks the subgraph's indicators. For each one it resolves the y converter and formatter and
 * passes the volume profile model of type P, together with the point, to the injected sequence
 * painter.
 */
package com.fenvetro.toschart.monkeybars.painter;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.profiles.ProfileModel;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

import java.awt.geom.Point2D;

/**
 * This painter is responsible for drawing Monkey Volume indicator on foreground.
 *
 * @param <V> additional calculations profile value base.
 * @param <L> LAF base.
 */
public class MonkeyVolumeForegroundPainter<V extends MonkeyBarsValue,P extends SimpleChartProfileValue,
        I extends MonkeyBarsIndicatorModel<V, P>, L extends ToschartThinkScriptLafOwner>
        implements ForegroundPainter<L> {

    private final SubgraphModel<I> subgraphModel;
    private final ConvertersAndFormatters converters;
    /**
     * Typed to profile models of P, so only the volume profile model can be passed to it; the
     * monkey bars profile model uses its own painter.
     */
    private final DataSequencePainter<ToschartThinkScriptLafOwner, ProfileModel<P>> painter;

    /**
     * Collaborators go into final fields once, binding the instance to one subgraph and one
     * delegate for its lifetime.
     */
    public MonkeyVolumeForegroundPainter(SubgraphModel<I> subgraphModel,
                                       ConvertersAndFormatters converters,
                                       DataSequencePainter<ToschartThinkScriptLafOwner,
                                               ProfileModel<P>> painter) {
        this.subgraphModel = subgraphModel;
        this.converters = converters;
        this.painter = painter;
    }

    @Override
    public void paint(ChartGraphics<? extends L> graphics,
                      VisibleChartData visibleData,
                      CrosshairPoint crosshairPoint) {
        // Any location other than this subgraph returns before any conversion or drawing, so the
        // volume foreground is drawn only while the pointer is inside this subgraph.
        if (crosshairPoint.getLocation() != CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            return;
        }

        XAxisConverter xConverter = converters.getXConverter();
        // Converted once ahead of the loop, so every indicator's volume profile is drawn against
        // the same point.
        Point2D p = crosshairPoint.toPoint();
        // When the subgraph holds no indicators nothing is drawn, even with the crosshair inside
        // it.
        for (I indicatorModel : subgraphModel.getIndicators()) {
            YAxisConverter yConverter = converters.getYConverter(indicatorModel);
            ChartFormatter yFormatter = converters.getYFormatter(indicatorModel);
            // Passes the volume profile model, not the monkey bars profile model, along with the
            // crosshair point, so the delegate can draw relative to the pointer.
            painter.paintForeground(graphics,
                    indicatorModel.getVolumeProfileModel(),
                    visibleData,
                    xConverter,
                    yConverter,
                    yFormatter,
                    p);
        }
    }
}
