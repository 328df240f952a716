/*
 * Handles mouse input on Y-axis components. A drag scales or moves the axis range through its
 * manual regulator, a double click resets the price scale, and the cursor reflects the current
 * mode. Press, move, drag and release go to the grouping area first; a consumed press or drag
 * stops scaling. mousePressed records the start point and a value-per-pixel step, mouseDragged
 * applies increments and switches to MANUAL scale mode, and mouseReleased calls clearState.
 * Scaling needs the SCALING feature and an axis with a manual regulator.
 */
package com.fenvetro.toschart.control.mousehandling;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ManualAxisRegulator;
import com.fenvetro.toschart.core.YAxis;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.Zooming;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Set;

public class YAxisMouseEventHandler extends ChartComponentMouseEventHandler {
    /**
     * Multiplier on the pixel shift; 1 keeps screen direction.
     */
    private static final int MOUSE_SCALE_DIRECTION = 1;
    /**
     * Moves to each processed drag point, while startPoint stays at the press and only gates
     * whether drags are handled.
     */
    private Point mousePressedPoint;
    private Point startPoint;
    /**
     * Value per pixel, captured at press and fixed for the whole drag. For example, delta 40 and
     * height 400 give 0.1.
     */
    private double pixelStep;
    private boolean dragActive;
    private YAxis draggedYAxis;
    private final ChartContext context;

    private final Set<ChartFeature> chartFeatures;

    public YAxisMouseEventHandler(ChartContext context, Set<ChartFeature> chartFeatures) {
        this.context = context;
        this.chartFeatures = chartFeatures;
    }


    protected void updateCursor(MouseEvent event) {
        if (chartFeatures.contains(ChartFeature.SCALING))
            context.getCommands().getChart().setCursor(getCursor(event));
    }

    /**
     * Checks in order: no data or an exit gives the default cursor; the menu shortcut key gives a
     * hand, or the panning cursor once a drag is active; a scalable axis gives a hand over the
     * order group area and a resize cursor elsewhere.
     */
    private Cursor getCursor(MouseEvent event) {
        if (!context.isDataExists() || event.getID() == MouseEvent.MOUSE_EXITED)
            return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

        if (isHavingKeyModifier(event))
            if (dragActive)
                return context.getLookAndFeel().getZoomingLookAndFeel().getPanningInProcessCursor();
            else
                return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        else
        if (isInScalableYAxis(event))
            if (isOverOrderGroupArea())
                return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            else
                return Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
        else
            return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }


    @Override
    public void mouseClicked(MouseEvent e) {
        // Only double (or higher-count) clicks reset the price scale.
        if (e.getClickCount() < 2)
            return;

        if (!(e.getComponent() instanceof YAxis))
            return;

        YAxisModel yModel = ((YAxis) e.getComponent()).getYModel();

        ManualAxisRegulator manualRegulator = yModel.getManualRegulator();
        boolean unscalableSubgraph = manualRegulator == null;

        if (unscalableSubgraph || !chartFeatures.contains(ChartFeature.SCALING))
            return;

        context.getCommands().resetPriceScale();
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!(e.getComponent() instanceof YAxis))
            return;

        // If the grouping area consumes the press, no drag state is recorded, so the following
        // drags stop at the startPoint check.
        translateToGroupArea(e);
        if (e.isConsumed())
            return;

        draggedYAxis = (YAxis) e.getComponent();
        YAxisModel yModel = draggedYAxis.getYModel();

        ManualAxisRegulator manualRegulator = yModel.getManualRegulator();
        boolean unscalableSubgraph = manualRegulator == null;

        // draggedYAxis is already set, but without startPoint the drags are ignored.
        if (unscalableSubgraph || !chartFeatures.contains(ChartFeature.SCALING))
            return;

        mousePressedPoint = startPoint = e.getPoint();
        pixelStep = manualRegulator.getDelta() / draggedYAxis.getHeight();
    }

    private void translateToGroupArea(MouseEvent e) {
        // Pass the mouse event to the grouping area.
        context.getCommands().getChart().getGroupingArea().processEvent(e);
    }

    private static boolean isInScalableYAxis(MouseEvent e) {
        if (!(e.getComponent() instanceof YAxis))
            return false;

        YAxisModel yModel = ((YAxis) e.getComponent()).getYModel();

        ManualAxisRegulator manualRegulator = yModel.getManualRegulator();
        boolean unscalableSubgraph = manualRegulator == null;

        return !unscalableSubgraph;
    }

    private boolean isOverOrderGroupArea() {
        return context.getCommands().getChart().getGroupingArea().isOver();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        super.mouseMoved(e);
        translateToGroupArea(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        translateToGroupArea(e);
        clearState();
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
        updateCursor(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        updateCursor(e);
    }


    @Override
    public void mouseDragged(MouseEvent e) {
        translateToGroupArea(e);
        if (e.isConsumed())
            return;

        if (startPoint == null)
            return;

        // The first handled drag switches the common scale mode to MANUAL.
        if (context.getCommonStyleSettings().getAxisScaleMode() != AxisScaleMode.MANUAL) {
            context.getCommands().setScaleStatus(AxisScaleMode.MANUAL, true);
        }

        dragActive = true;


        // Measured from the previous drag point, so each step applies only the new movement.
        int shift = (e.getPoint().y - mousePressedPoint.y) * MOUSE_SCALE_DIRECTION;

        shiftAxis(e, context, shift);

        mousePressedPoint = e.getPoint();

        updateCursor(e);
    }

    /**
     * Without move mode, the minimum drops and the maximum rises by the same amount. At 0.1 per
     * pixel, a 10 px drag down gives min −1 and max +1, widening the range by 2, and a drag up
     * narrows it. In move mode both bounds rise by the same amount, so the range translates.
     * Bounds rejected by the zoom check leave the axis unchanged.
     */
    private void shiftAxis(MouseEvent e, ChartContext context, int shift) {
        double realShift = pixelStep * shift;

        boolean moveAxis = isHavingKeyModifier(e);
        // An active pan inverts the meaning of the modifier key.
        if (context.isPanActive())
            moveAxis = !moveAxis;

        YAxisModel yModel = draggedYAxis.getYModel();
        ManualAxisRegulator manualRegulator = yModel.getManualRegulator();



        double newMin = manualRegulator.getMinValue() + realShift * (moveAxis ? +1 : -1);
        double newMax = manualRegulator.getMaxValue() + realShift * (moveAxis ? +1 : +1);

        boolean ableToZoom = Zooming.isAbleZoomInValues(context, yModel, newMin, newMax);

        if (!ableToZoom)
            return;

        manualRegulator.setBounds(newMin, newMax);
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    private static boolean isHavingKeyModifier(MouseEvent e) {
        return (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
    }


    /**
     * Ends any drag, so further drags are ignored until the next handled press.
     */
    public void clearState() {
        draggedYAxis = null;
        mousePressedPoint = null;
        startPoint = null;
        dragActive = false;
    }

    /**
     * True from the first handled drag step until clearState.
     */
    public boolean isDragActive() {
        return dragActive;
    }

    public SubgraphModel<?> getSubgraphModel() {
        return draggedYAxis.getSubgraphModel();
    }
}
