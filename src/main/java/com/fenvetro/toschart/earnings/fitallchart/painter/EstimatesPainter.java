/*
 * Draws estimate markers, and optional high/low range boxes, at the release bar, both as a
 * background layer and as a crosshair highlight. The background pass rebuilds the shared view
 * model from the indicator's estimate plots and the visible data, then paints every stored entity.
 * The foreground pass does not recalculate anything: it asks the same view model which entities
 * lie under the mouse and repaints them with a thicker border. Its result therefore reflects
 * whatever the most recent background pass stored.
 */
package com.fenvetro.toschart.earnings.fitallchart.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.earnings.fitallchart.indicator.EstimateDataPlot;
import com.fenvetro.toschart.earnings.fitallchart.indicator.EstimatesIndicator;
import com.fenvetro.toschart.earnings.fitallchart.laf.FitAllChartLookAndFeel;
import com.fenvetro.toschart.earnings.fitallchart.model.DataKeys;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.painter.viewmodel.EstimateViewEntity;
import com.fenvetro.toschart.earnings.fitallchart.painter.viewmodel.EstimatesViewModel;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.regular.model.ChartColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

public class EstimatesPainter implements BackgroundPainter<FitAllChartLookAndFeel>, ForegroundPainter<FitAllChartLookAndFeel> {

    /**
     * Border and fill opacities are applied to each marker's own color, so a range box's fill
     * (0.15) is fainter than its outline (0.4).
     */
    private static final double RECTANGLE_BORDER_OPACITY = 0.4;
    private static final double RECTANGLE_BACKGROUNG_OPACITY = 0.15;
    /**
     * Set only when painting highlighted entities, giving their box outlines a 2-pixel width.
     */
    private static final BasicStroke HIGHLIGHT_STROKE = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
    private static final int ROUNDRECT_ARC_WIDTH = 4;
    /**
     * Size handed to the plot's shape type when the marker shape is built around the marker's
     * centre.
     */
    private static final int SHAPE_SIZE = 9;
    private final EstimatesIndicator indicator;
    private final EstimatesViewModel viewModel;
    private final ConvertersAndFormatters converters;
    /**
     * Maps a point in this painter's coordinates to the given ancestor container's coordinates;
     * the result is stored in each view entity.
     */
    private final BiFunction<Point, Container, Point> convertPointToAncestor;

    public EstimatesPainter(EstimatesIndicator indicator, EstimatesViewModel viewModel, ConvertersAndFormatters converters,
        BiFunction<Point, Container, Point> convertPointToAncestor)
    {
        this.indicator = indicator;
        this.viewModel = viewModel;
        this.converters = converters;
        this.convertPointToAncestor = convertPointToAncestor;
    }

    /**
     * Background pass: rebuilds the view model, then draws all of its entities without highlight.
     */
    @Override
    public void paint(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics, VisibleChartData visibleData) {
        recalculateViewEntities(chartGraphics, visibleData);
        Collection<EstimateViewEntity> viewEntities = viewModel.getViewEntities().values();
        paintEntities(chartGraphics, viewEntities, false);
    }

    @Override
    public void paint(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics, VisibleChartData visibleData,
        CrosshairPoint crosshairPoint)
    {
        // Highlighting happens only while the crosshair is inside this subgraph; elsewhere nothing
        // is painted.
        if (crosshairPoint.getLocation() != CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            return;
        }
        Point2D mousePoint = crosshairPoint.toPoint();
        // Hit testing is delegated to the view model, which holds the entities built by the last
        // background pass.
        List<EstimateViewEntity> entitiesUnderMouse = viewModel.getEntitiesUnderMouse(mousePoint);
        paintEntities(chartGraphics, entitiesUnderMouse, true);
    }

    /**
     * For each entity, fills the marker shape in its value color and, if it has a range box, fills
     * the box and outlines it with rounded corners. Returns before creating a graphics copy when
     * there is nothing to draw.
     */
    private static void paintEntities(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
        Collection<EstimateViewEntity> viewEntities, boolean highlight)
    {
        if (viewEntities.isEmpty()) {
            return;
        }

        // Works on a copy so that the rendering hints, colors and stroke set here do not leak into
        // the shared chart graphics; the copy is disposed after the loop.
        Graphics2D g = (Graphics2D) chartGraphics.getGraphics().create();

        GraphicsUtils.enableAntialiasing(g);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        for (EstimateViewEntity viewEntity : viewEntities) {
            Color valueColor = viewEntity.getValueColor();
            g.setColor(valueColor);
            g.fill(viewEntity.getValueShape());

            // An entity without a range box gets only its marker.
            if (viewEntity.getBoxRectangle() == null) {
                continue;
            }

            Rectangle rec = viewEntity.getBoxRectangle();

            Color rectangleFillColor = ColorUtils.createTransparentColor(valueColor, RECTANGLE_BACKGROUNG_OPACITY);
            g.setColor(rectangleFillColor);
            g.fill(rec);

            Color borderColor = ColorUtils.createTransparentColor(valueColor, RECTANGLE_BORDER_OPACITY);
            g.setColor(borderColor);
            // The highlight stroke is set on the copy and stays in effect for every later box in
            // this call; this is harmless because one call is either all highlighted or none.
            if (highlight) {
                g.setStroke(HIGHLIGHT_STROKE);
            }
            g.drawRoundRect(rec.x, rec.y, rec.width, rec.height, ROUNDRECT_ARC_WIDTH, ROUNDRECT_ARC_WIDTH);
        }

        g.dispose();
    }

    /**
     * Clearing first means each early return below leaves the view model empty rather than holding
     * entities from an earlier frame.
     */
    private void recalculateViewEntities(ChartGraphics<? extends FitAllChartLookAndFeel> chartGraphics,
        VisibleChartData visibleData)
    {
        viewModel.clear();

        List<EstimateDataPlot> estimatePlots = indicator.getEstimatePlots();
        if (estimatePlots.isEmpty()) {
            return;
        }

        // Without a release index there is no x position, so no entities are built.
        Integer index = visibleData.getCommonValue(DataKeys.RELEASE_TIME_INDEX);
        if (index == null) {
            return;
        }

        // All markers share this x: the release index is converted to a visible index, truncated
        // to int, and mapped to the centre of that bar.
        int releaseVisibleIndex = (int) visibleData.convertToVisibleIndex(index);
        int xCoord = (int) PaintUtils.calculateBarCenter(converters.getXConverter(), releaseVisibleIndex);

        FitAllChartLookAndFeel laf = chartGraphics.getLookAndFeel();

        for (EstimateDataPlot estimatePlot : estimatePlots) {
            EstimateData estimateData = visibleData.getCommonValue(estimatePlot.getDataKey());
            EstimateDataSource estimateSource = estimatePlot.getEstimateSource();

            // A plot whose estimate value is NaN produces no entity.
            if (Double.isNaN(estimateData.getValue())) {
                continue;
            }
            YAxisConverter yConverter = converters.getYConverter(indicator);

            int yCoord = (int) yConverter.convertValueToCoordinate(estimateData.getValue());
            ChartColor chartColor = estimatePlot.getColor();
            Color valueColor = chartColor.getColor(laf.getPaletteLookAndFeel());
            Shape valueShape = estimatePlot.getShapeType().createShape(xCoord, yCoord, SHAPE_SIZE);
            // The stored point is the marker centre expressed in the parent container's
            // coordinates.
            Point point = convertPointToAncestor.apply(new Point(xCoord, yCoord), chartGraphics.getParent());

            Rectangle rectangle = null;
            // A box is built only when ranges are enabled and both high and low are real numbers;
            // otherwise the entity's rectangle stays null.
            if (indicator.isShowEstimateRanges() && !Double.isNaN(estimateData.getHigh())
                && !Double.isNaN(estimateData.getLow()))
            {
                int highY = (int) yConverter.convertValueToCoordinate(estimateData.getHigh());
                int lowY = (int) yConverter.convertValueToCoordinate(estimateData.getLow());
                // Box width is a fraction of the chart width, centred on the marker: a width of
                // 800 with weight 0.05 gives 40, so recX = xCoord - 20. The height is lowY -
                // highY, which is positive when higher values map to smaller y; for example, high
                // at y 100 and low at y 140 give a height of 40.
                int recWidth = (int) (chartGraphics.getWidth() * estimatePlot.getWidthWeight());
                int recX = xCoord - recWidth / 2;
                int recHeight = lowY - highY;
                rectangle = new Rectangle(recX, highY, recWidth, recHeight);
            }

            // Entities are added even when their rectangle is null, so they still take part in
            // marker drawing and hit testing.
            viewModel.addEntity(new EstimateViewEntity(estimateSource, point, valueShape, valueColor, rectangle));

        }
    }
}
