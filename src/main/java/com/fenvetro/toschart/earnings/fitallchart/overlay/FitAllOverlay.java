/*
 * Transparent layer that draws estimate trend lines across a list of charts. For each chart and
 * the one after it, the layer joins every estimate point of the first to the point of the same
 * source in the second. Points come in another component's coordinates and are mapped into this
 * layer through the converter passed to the constructor. Only the first chart's settings decide
 * whether lines are drawn, and fewer than two charts draw nothing.
 */
package com.fenvetro.toschart.earnings.fitallchart.overlay;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.earnings.fitallchart.facade.FitAllChart;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.painter.viewmodel.EstimateViewEntity;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class FitAllOverlay extends JComponent {

    private final BiFunction<Point, Container, Point> convertPointFromAncestor;
    private final List<FitAllChart> charts;

    private static final Stroke DEFAULT_LINE = new BasicStroke(1);
    private static final Stroke ACTUAL_LINE = new BasicStroke(2);

    public FitAllOverlay(List<FitAllChart> charts, BiFunction<Point, Container, Point> convertPointFromAncestor) {
        this.charts = charts;
        this.convertPointFromAncestor = convertPointFromAncestor;
        // Marked non-opaque so the charts beneath show through wherever no line is drawn.
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (charts.isEmpty() || charts.size() == 1) {
            return;
        }

        if (!charts.get(0).getCurrentSettings().isShowEstimateTrendLines()) {
            return;
        }

        // Works on a copy so stroke, color and antialiasing changes do not reach the caller's
        // Graphics. The copy is disposed after the loop.
        Graphics2D g2 = (Graphics2D) g.create();
        GraphicsUtils.enableAntialiasing(g2);

        // Only neighbours are joined: with charts A, B, C this draws A to B and B to C, never A to
        // C.
        for (int i = 0; i < charts.size() - 1; i++) {
            Map<EstimateDataSource, EstimateViewEntity> estimatesViewEntities =
                    charts.get(i).getEstimatesViewEntities();
            Map<EstimateDataSource, EstimateViewEntity> nextChartEntities =
                    charts.get(i + 1).getEstimatesViewEntities();

            for (EstimateViewEntity currentEntity : estimatesViewEntities.values()){
                EstimateViewEntity nextMatchingEntity = nextChartEntities.get(currentEntity.getSource());
                // A source absent from the next chart gets no segment.
                if (nextMatchingEntity == null){
                    continue;
                }

                Point first = convertPointFromAncestor.apply(currentEntity.getScreenValuePoint(), this);
                Point second = convertPointFromAncestor.apply(nextMatchingEntity.getScreenValuePoint(), this);

                g2.setStroke(getStroke(currentEntity));
                g2.setColor(currentEntity.getValueColor());
                g2.drawLine(first.x, first.y, second.x, second.y);
            }
        }
        g2.dispose();
    }

    @NotNull
    private static Stroke getStroke(EstimateViewEntity currentEntity) {
        // Estimates whose source type is ACTUAL get the 2-pixel stroke; every other source uses
        // the 1-pixel stroke.
        return currentEntity.getSource().getSourceType().equals(EstimateDataSource.SourceType.ACTUAL)
                ? ACTUAL_LINE
                : DEFAULT_LINE;
    }
}
