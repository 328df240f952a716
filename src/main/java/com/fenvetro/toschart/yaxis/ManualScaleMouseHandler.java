/*
 * Lets a vertical mouse drag on a YAxis component stretch or shrink the manual min/max range about
 * its centre. A press records the start point and how many value units one pixel represents. Each
 * drag converts the pixel movement since the previous event into a value shift and applies it
 * through the controller. A release clears the start point, so drags without a prior press on a
 * YAxis are ignored.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.core.model.KeyPair;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.yaxis.api.YAxisRuntimeModel;
import com.fenvetro.toschart.yaxis.api.YAxisSubgraphModel;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ManualScaleMouseHandler<I extends IndicatorModel> extends MouseAdapter {

    /**
     * Smallest range a drag may produce; changes that would go below it are dropped.
     */
    private static final double MAX_ZOOM_DELTA = 1E-4;
    private final SubgraphModel<I> subgraphModel;
    private final YAxisController<I> yAxisController;
    private final YAxisRuntimeModel runtimeModel;
    private Point startPoint;
    private double pixelStep;

    public ManualScaleMouseHandler(SubgraphModel<I> subgraphModel, YAxisController<I> yAxisController, KeyPair.Key<YAxisSubgraphModel> modelKey) {
        this.subgraphModel = subgraphModel;
        this.yAxisController = yAxisController;
        YAxisSubgraphModel yAxisSubgraphModel = subgraphModel.getRuntimeModel().getValue(modelKey);
        runtimeModel = yAxisSubgraphModel.getBaseRuntimeModel();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!(e.getComponent() instanceof YAxis)) {
            return;
        }

        startPoint = e.getPoint();

        int axisHeight = e.getComponent().getHeight();
        MinMax minMax = runtimeModel.getManualMinMax();
        double valuesDelta = Math.abs(minMax.getMax() - minMax.getMin());
        // The value per pixel is fixed at press time, so the rate stays constant for the whole
        // drag even as the range changes.
        pixelStep = valuesDelta / axisHeight;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (startPoint == null) {
            return;
        }

        double shift = e.getPoint().getY() - startPoint.getY();
        shiftAxis(shift);
        // The start point moves forward with each event, so every shift is incremental.
        startPoint = e.getPoint();
    }

    private void shiftAxis(double shift) {
        // Dragging down widens the range and dragging up narrows it: pixelStep 0.5 and shift 4
        // move min 100 to 98 and max 120 to 122.
        double realShift = pixelStep * shift;

        MinMax minMax = runtimeModel.getManualMinMax();
        double newMin = minMax.getMin() - realShift;
        double newMax = minMax.getMax() + realShift;
        double delta = newMax - newMin;
        // Stops an upward drag from collapsing or inverting the range.
        if (delta >= MAX_ZOOM_DELTA) {
            yAxisController.setBaseManualScale(subgraphModel, new MinMax(newMin, newMax));
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        startPoint = null;
    }
}
