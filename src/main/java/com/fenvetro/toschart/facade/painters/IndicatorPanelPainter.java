/*
 * Holds the background, scale-line and drawings painters for one indicator panel.
 * ChartPainterBuilder.build creates it and hands it to SubgraphPainter. All three fields are set
 * once and only read afterwards.
 */
package com.fenvetro.toschart.facade.painters;

public final class IndicatorPanelPainter {

    private final IndicatorPanelBackgroundPainter backgroundPainter;
    @Deprecated
    private final ScaleLinesPainter scaleLinesPainter;
    private final DrawingsPainter drawingsPainter;

    public IndicatorPanelPainter(final IndicatorPanelBackgroundPainter backgroundPainter,
                                 final ScaleLinesPainter scaleLinesPainter,
                                 final DrawingsPainter drawingsPainter) {
        this.backgroundPainter = backgroundPainter;
        this.scaleLinesPainter = scaleLinesPainter;
        this.drawingsPainter = drawingsPainter;
    }

    public IndicatorPanelBackgroundPainter getBackgroundPainter() {
        return backgroundPainter;
    }

    @Deprecated
    public ScaleLinesPainter getScaleLinesPainter() {
        return scaleLinesPainter;
    }

    public DrawingsPainter getDrawingsPainter() {
        return drawingsPainter;
    }
}
