/*
 * Collects optional painter parts through chained with calls and assembles them into a
 * ChartPainter in build. Any part left unset gets a default there. build nests the parts in
 * layers: the background, scale-line and drawings painters form an IndicatorPanelPainter, which
 * joins the two Y-axis painters in a SubgraphPainter, which joins the X-axis painter and the
 * behaviour in the ChartPainter.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.facade.painters.impl.DefaultIndicatorPanelBackgroundPainter;
import com.fenvetro.toschart.facade.painters.impl.DefaultIndicatorsPainter;
import com.fenvetro.toschart.facade.painters.impl.DefaultScaleLinesPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.stub.DefaultChartStubPainter;
import com.fenvetro.toschart.stub.api.ChartStubPainter;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.xaxis.DefaultXAxisPainter;
import com.fenvetro.toschart.xaxis.api.XAxisPainter;
import com.fenvetro.toschart.yaxis.DefaultYAxisPainter;
import com.fenvetro.toschart.yaxis.api.YAxisPainter;

import java.util.EnumSet;

public class ChartPainterBuilder {

    private IndicatorPanelBackgroundPainter background;
    private ScaleLinesPainter scaleLinesPainter;
    private ChartBehaviour behaviour;
    private IndicatorsPainter<ThinkscriptIndicatorModel, ChartLookAndFeel> indicatorsPainter;
    private DrawingsPainter drawingsPainter;
    private XAxisPainter xAxisPainter;
    private YAxisPainter<ThinkscriptIndicatorModel> yAxisPainter;
    private YAxisPainter<ThinkscriptIndicatorModel> leftYAxisPainter;
    private ChartStubPainter chartStubPainter;

    /**
     * Each setter overload is picked by its argument type and returns this for chaining. Calling
     * one again replaces the earlier value.
     */
    public ChartPainterBuilder with(ChartStubPainter painter) {
        chartStubPainter = painter;

        return this;
    }

    public ChartPainterBuilder with(IndicatorPanelBackgroundPainter painter) {
        background = painter;

        return this;
    }

    public ChartPainterBuilder with(IndicatorsPainter<ThinkscriptIndicatorModel, ChartLookAndFeel> painter) {
        indicatorsPainter = painter;

        return this;
    }

    public ChartPainterBuilder with(DrawingsPainter painter) {
        drawingsPainter = painter;

        return this;
    }

    public ChartPainterBuilder with(YAxisPainter<ThinkscriptIndicatorModel> painter) {
        yAxisPainter = painter;

        return this;
    }

    /**
     * Has its own name because its parameter type is the same as with(YAxisPainter), so an
     * overload could not tell the two apart.
     */
    public ChartPainterBuilder withLeftAxis(YAxisPainter<ThinkscriptIndicatorModel> painter) {
        leftYAxisPainter = painter;

        return this;
    }

    @Deprecated
    public ChartPainterBuilder with(ScaleLinesPainter painter) {
        scaleLinesPainter = painter;

        return this;
    }

    public ChartPainterBuilder with(XAxisPainter painter) {
        xAxisPainter = painter;

        return this;
    }

    public ChartPainterBuilder with(ChartBehaviour behaviour) {
        this.behaviour = behaviour;

        return this;
    }

    /**
     * Writes the defaults into the builder's own fields, so a second build on the same builder
     * reuses the same default painter instances.
     */
    public ChartPainter build() {
        if (xAxisPainter == null) {
            xAxisPainter = new DefaultXAxisPainter(false);
        }

        if (yAxisPainter == null) {
            // The right axis default gets false and the left one below gets true.
            yAxisPainter = new DefaultYAxisPainter<>(false);
        }

        if (leftYAxisPainter == null) {
            leftYAxisPainter = new DefaultYAxisPainter<>(true);
        }

        if (chartStubPainter == null) {
            chartStubPainter = new DefaultChartStubPainter();
        }

        if (background == null) {
            background = new DefaultIndicatorPanelBackgroundPainter();
        }

        if (scaleLinesPainter == null) {
            scaleLinesPainter = new DefaultScaleLinesPainter();
        }

        if (behaviour == null) {
            // Default settings: width threshold 300, minimal subgraph height 80, coefficient 2.5,
            // with every ChartFeature enabled.
            behaviour = new ChartBehaviour(300, 80, 2.5, EnumSet.allOf(ChartFeature.class));
        }

        if (indicatorsPainter == null) {
            indicatorsPainter = new DefaultIndicatorsPainter<>();
        }

        if (drawingsPainter == null) {
            drawingsPainter = new DefaultDrawingsPainter();
        }

        // The order matters, because the subgraph painter needs the finished panel painter and the
        // ChartPainter needs the subgraph painter.
        final IndicatorPanelPainter indicatorPanelPainter =
                new IndicatorPanelPainter(background, scaleLinesPainter, drawingsPainter);
        final SubgraphPainter subgraphPainter =
                new SubgraphPainter(indicatorPanelPainter, yAxisPainter, leftYAxisPainter);

        return new ChartPainter(subgraphPainter, xAxisPainter, behaviour);
    }
}
