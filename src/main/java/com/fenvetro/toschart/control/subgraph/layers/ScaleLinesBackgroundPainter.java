/*
 * Paints the grid behind a subgraph when the style settings enable it. Vertical lines come from
 * the pixel positions of the shared x-axis marks. Horizontal lines come from the subgraph's y-axis
 * scale values, and the left axis adds its own lines when it is enabled. Horizontal lines closer
 * than MIN_GAP pixels to the top or bottom edge are dropped. On short charts the x-axis labels are
 * also drawn inside the subgraph, using a separate graphics copy.
 */
package com.fenvetro.toschart.control.subgraph.layers;

import com.fenvetro.toschart.control.subgraph.SubgraphViewModel;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.xaxis.XAxisMark;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ScaleLinesPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.impl.DefaultScaleLinesPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.CommonStyleSettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScaleLinesBackgroundPainter implements BackgroundPainter<ChartLookAndFeel> {

    /**
     * Pixel margin at the top and bottom edges inside which horizontal scale lines are not drawn.
     */
    private static final int MIN_GAP = 5;

    private final ScaleLinesPainter painter = new DefaultScaleLinesPainter();

    private final ChartContext context;
    private final SubgraphViewModel subgraphModel;

    public ScaleLinesBackgroundPainter(SubgraphViewModel subgraphModel, ChartContext context) {
        this.context = context;
        this.subgraphModel = subgraphModel;
    }

    @Override
    public void paint(ChartGraphics<? extends ChartLookAndFeel> chartGraphics, VisibleChartData visibleData) {
        CommonStyleSettings css = context.getCommonStyleSettings();
        // With the grid turned off, nothing is painted at all, including the left-axis lines and
        // the inside x-axis labels.
        if (!css.isShowGrid())
            return;

        Color axisForecolor = context.getColor(css.getColorSettings().getGridTypeColor());
        // create() gives a separate Graphics copy, so whatever the x-axis label painting changes
        // on it cannot leak into chartGraphics; it is released at the end of paint.
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();

        // vertical scale lines
        painter.paintVerticalScaleLines(chartGraphics, axisForecolor, collectVerticalScaleLines(context.getBaseModel()));

        List<Integer> ys =
            collectHorizontalScaleLines(subgraphModel.getyModel(), chartGraphics.getHeight());
        // horizontal scale lines
        painter.paintHorizontalScaleLines(chartGraphics, axisForecolor, ys, isWithLeftAxis(subgraphModel));

        // Left-axis lines use the look-and-feel axis color, not the grid color used above.
        paintLeftAxis(chartGraphics);

        // paint xAxis labels if chart height is small
        if (context.isChartHeightSmall()) {
            context.getCommands().getChart().getXAxis().paintXAxisLabelsInsideOfSubgraph(g);
        }

        g.dispose();
    }

    private void paintLeftAxis(ChartGraphics<? extends ChartLookAndFeel> chartGraphics) {
        CommonStyleSettings commonStyleSettings = context.getCommonStyleSettings();
        // Left-axis lines are drawn only when the subgraph has left-axis indicators, the left axis
        // is enabled and the current chart mode shows studies; any one failing skips them.
        if (!subgraphModel.hasLeftAxisIndicators() || !commonStyleSettings.isLeftAxisEnabled() || !commonStyleSettings.getChartMode().getConfiguration().showStudies()) {
            return;
        }

        YAxisModel leftYModel = subgraphModel.getLeftYModel();
        List<Integer> leftYs = collectHorizontalScaleLines(leftYModel, chartGraphics.getHeight());
        painter.paintLeftAxisScaleLines(chartGraphics, context.getLookAndFeel().getAxisForecolor(), leftYs);
    }

    /**
     * Stops at the first indicator that is both on the left axis and displayable; an empty
     * indicator list gives false.
     */
    private static boolean isWithLeftAxis(SubgraphViewModel model) {
        for (Indicator indicator : model.takeIndicators()) {
            if (indicator.isLeftAxis() && indicator.isDisplayable())
                return true;
        }
        return false;
    }

    /**
     * Copies each x-axis mark's pixel coordinate in the collection's iteration order; no marks
     * gives an empty list.
     */
    private static List<Integer> collectVerticalScaleLines(XAxisModel xAxisModel) {
        Collection<XAxisMark> xAxisMarks = xAxisModel.getxAxisMarks();
        List<Integer> result = new ArrayList<>(xAxisMarks.size());
        for (XAxisMark xAxisMark : xAxisMarks) {
            result.add(xAxisMark.getPixelCoordinate());
        }
        return result;
    }

    /**
     * Converts each y scale value to a pixel row through the axis model and keeps only rows inside
     * the margin.
     */
    private static List<Integer> collectHorizontalScaleLines(YAxisModel yAxisModel, int hostHeight) {
        List<Double> yScaleLines = yAxisModel.getScaleLines();
        List<Integer> result = new ArrayList<>(yScaleLines.size());
        for (double scaleLine : yScaleLines) {
            int yCoord = yAxisModel.calcCoordByValue(scaleLine);
            // The range is inclusive. For hostHeight 200 the rows 5 through 195 are kept, while 3
            // or 197 are dropped.
            if (yCoord >= MIN_GAP && yCoord <= hostHeight - MIN_GAP) {
                result.add(yCoord);
            }
        }
        return result;
    }
}
