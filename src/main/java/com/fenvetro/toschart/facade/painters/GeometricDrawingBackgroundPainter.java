/*
 * Fills, in one colour per drawing, the figure of each GeometricDrawing whose controller is in
 * passive mode. It paints on a copy of the Graphics with antialiasing turned on.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.drawings.GeometricDrawing;
import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RectangularShape;
import java.util.List;

public class GeometricDrawingBackgroundPainter implements BackgroundPainter<ChartLookAndFeel> {

    private final List<GeometricDrawing> drawings;

    public GeometricDrawingBackgroundPainter(List<GeometricDrawing> drawings) {
        this.drawings = drawings;
    }

    @Override
    public void paint(final ChartGraphics<? extends ChartLookAndFeel> chartGraphics, final VisibleChartData visibleData) {
        // A copy is used so that the antialiasing and colour changes don't carry over to the
        // shared Graphics. The copy is released by dispose at the end.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);

        for (final GeometricDrawing drawing : drawings) {
            // Drawings whose controller is not in passive mode are skipped here.
            if (!drawing.takeController().isPassiveMode()) {
                continue;
            }

            final RectangularShape shape = drawing.calculateFigure();
            // A drawing without a calculated figure is skipped and nothing is filled for it.
            if (shape == null) {
                continue;
            }

            // Each drawing's colour is converted through the look-and-feel before filling.
            final Color color = chartGraphics.getLookAndFeel().convertColor(drawing.getColor());
            g2.setColor(color);
            g2.fill(shape);
        }
        g2.dispose();
    }
}
