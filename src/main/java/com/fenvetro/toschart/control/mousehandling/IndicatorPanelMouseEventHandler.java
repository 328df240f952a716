/*
 * Routes every mouse event from an indicator panel through one path. processMouseEvent drops
 * events while the chart has no data, finds the subgraph under the pointer and calls the internal
 * dispatcher; any event left unconsumed is then registered with the crosshair mouse data. The
 * dispatcher first forwards the event to the grouping area. It then splits by button into
 * drawing-manager, subgraph, drawing-tools-popup and pan-tool Y-axis handling, and finally picks a
 * cursor and requests an active-pane repaint when nothing consumed the event. The last left press
 * is kept in a static field shared by all instances and is cleared only by release.
 */
package com.fenvetro.toschart.control.mousehandling;

import com.fenvetro.tos.gui.util.IconFactory;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.ChartIconFactory;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ManualAxisRegulator;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.core.YAxis;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.orderalerts.ChartedOrderBasedController;
import com.fenvetro.toschart.core.orderalerts.TradingPaintable;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.TooltipProvider;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.Zooming;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NonNls;

/**
 * The mouse event handler for the indicator panel
 */
@NonNls
public class IndicatorPanelMouseEventHandler extends ChartComponentMouseEventHandler {
    /**
     * Custom cursors are built lazily on first request and cached in static fields, so each image
     * is loaded once for the class rather than once per handler.
     */
    private static Cursor moveCursor;
    private static Cursor moveKeyPointCursor;

    private final ChartContext context;
    /**
     * Set through setForbidDrawingCreating; when true, left-button events skip the drawing
     * manager, while subgraph handling and Y-axis panning still run.
     */
    private boolean forbidDrawingCreating;

    /**
     * Holds the last left press, and during pan-tool Y-axis panning the last drag event, so each
     * drag step measures only the pixels moved since the previous one. Being static, it is shared
     * by every instance.
     */
    private static MouseEvent pressedLeftEvent;

    public IndicatorPanelMouseEventHandler(ChartContext context) {
        this.context = context;
    }

    @Override public void mouseDragged(MouseEvent e) {
        processMouseEvent(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        processMouseEvent(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        processMouseEvent(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        processMouseEvent(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        processMouseEvent(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        processMouseEvent(e);
    }

    /**
     * Usual handling runs first; only events it leaves unconsumed reach the crosshair mouse data,
     * so the crosshair sees none of the events that a drawing, order or subgraph has already
     * taken.
     */
    void processMouseEvent(MouseEvent e) {
        if (!context.isDataExists()) {
            return;
        }
        SubgraphController subgraph = context.getCommands().getChart().getSubGraphUnderMouse(e);

        //try to process mouse even in the usual mode
        processMouseEventInternal(e, subgraph);
        if (e.isConsumed()) {
            return;
        }

        // process mouse event in the crosshair mode
        context.getMouseData().getIndicatorPanelMouseData().registerEvent(e);
    }

    private void processMouseEventInternal(MouseEvent e, SubgraphController subgraph) {
        boolean forbid_creation = forbidDrawingCreating;
        IndicatorPanel indicator_panel = subgraph != null ? subgraph.getView().getIndicatorPanel() : null;
        Chart chart = context.getCommands().getChart();
        Drawing activeDrawing = context.getActiveDrawing();


        // Outside every subgraph, the active drawing's controller is given only a release, and the
        // grouping area gets the event either way; the method then returns, so no cursor update or
        // repaint follows.
        if (subgraph == null) {
            if (activeDrawing != null && e.getID() == MouseEvent.MOUSE_RELEASED)
                activeDrawing.takeController().processMouseEvent(e, chart);
            chart.getGroupingArea().processEvent(e);

            return;
        }
        chart.getGroupingArea().processEvent(e);


        // A click in a different panel while the active drawing is still in creation mode cancels
        // the creation and ends all further handling of the event, including the cursor update.
        if ((activeDrawing != null) && activeDrawing.takeController().isCreationMode() && activeDrawing.getIndicatorPanel() != indicator_panel
                && e.getID() == MouseEvent.MOUSE_CLICKED) {

            //do not process creation events in panels different from active drawing's one
            chart.getDrawingManager().cancelDrawingCreationOrActivation();
            return;
        }

        // Events with no left, right or middle button go to highlight handling. In preview mode,
        // button events skip every button handler but still reach the cursor update below if they
        // stay unconsumed.
        if (!Utils.isLeftButtonEvent(e) && !Utils.isRightButtonEvent(e) && !Utils.isMiddleButtonEvent(e))
            processNoButtonEvent(e, subgraph);
        else {

            if (!context.isPreviewMode()) {
                if (Utils.isRightButtonEvent(e)) {
                    processRightButton(e, subgraph);
                } else

                if (Utils.isLeftButtonEvent(e)) {
                    processLeftButtonEvent(e, subgraph, forbid_creation);
                } else

                if (Utils.isMiddleButtonEvent(e)) {
                    processMiddleButtonEvent(e);
                }
            }

        }

        // The cursor update and the repaint happen only when no handler consumed the event.
        if (!e.isConsumed()) {
            updateCursor(e);
            context.getEventManager().stateChanged(ChartChangeEvent.createActivePaneRepaintEvent());
        }
    }

    /**
     * Highlights the subgraph's drawings only when no paintable is active yet and the paintable
     * under the point is a TooltipProvider; in every other case, including no hit, highlighted
     * drawings are deactivated.
     */
    private void processNoButtonEvent(MouseEvent e, SubgraphController subgraph) {
        Point point = e.getPoint();
        IndicatorPanel indicatorPanel = subgraph.getView().getIndicatorPanel();

        IndicatorBasedPaintable active = indicatorPanel.findActivePaintable(point);
        if (context.getActivePaintable() == null && active != null && (active instanceof TooltipProvider)) {
            context.getCommands().getChart().activateHighlightDrawings(subgraph);
        } else {
            context.getCommands().deactivateHighlightedDrawings(false);
        }
    }

    /**
     * The popup opens on release, not on press, at the event point converted to chart-panel
     * coordinates.
     */
    private void processMiddleButtonEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_RELEASED)
            context.getEventManager().showDrawingToolsPopup(context.getMousePointInChartPanel(e));
    }

    private void processRightButton(MouseEvent e, SubgraphController subgraph) {
        Chart chart = context.getCommands().getChart();

        // The drawing manager receives right-button events only when no drawing is active.
        // Afterwards, an unconsumed press is handed to the subgraph.
        boolean haveActiveDrawing = context.getActiveDrawing() == null;
        if (haveActiveDrawing) {//FIXME: is it possible to avoid this?
            chart.getDrawingManager().processMouseEvent(e, subgraph);
        }
        if (!e.isConsumed() && e.getID() == MouseEvent.MOUSE_PRESSED) {
            subgraph.comsumeRightButtonEvent(e);
        }
    }

    /**
     * Runs a chain in order: drawing manager, then subgraph, then pan-tool Y-axis panning. Each
     * step runs only if the earlier ones left the event unconsumed.
     */
    private void processLeftButtonEvent(MouseEvent e, SubgraphController subgraph, boolean forbid_creation) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            pressedLeftEvent = e;
        } else
        if (e.getID() == MouseEvent.MOUSE_CLICKED && pressedLeftEvent != null && !e.getPoint().equals(pressedLeftEvent.getPoint())) {
            return;
        }
        if (!forbid_creation)
            context.getCommands().getChart().getDrawingManager().processMouseEvent(e, subgraph);
        if (e.isConsumed())
            return;
        subgraph.consumeLeftButtonEvent(e, subgraph.getView().getIndicatorPanel());
        if (e.isConsumed())
            return;
        Tool activeTool = context.getStyleSettings().takeActiveTool();
        boolean isPanTool = Tool.PANNING.equals(activeTool);
        // Y-axis panning needs all of these: no active trading drawing, the pan tool selected, a
        // recorded press, a drag event, and MANUAL axis scale mode.
        if (context.getActiveTradingDrawing() == null && isPanTool && pressedLeftEvent != null && e.getID() == MouseEvent.MOUSE_DRAGGED && context.getCommonStyleSettings().getAxisScaleMode() == AxisScaleMode.MANUAL) {

        //process Y axis pan
        SubgraphController subgraphController = context.getCommands().getChart().getSubGraphUnderMouse(pressedLeftEvent);
        // Holding the menu shortcut key makes panYAxis move the minimum opposite to the maximum,
        // widening or narrowing the range instead of shifting it.
        boolean moveAxis = (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
        panYAxis(subgraphController.getView().getYAxis(), context, e.getPoint().y - pressedLeftEvent.getPoint().y, moveAxis);
        // The drag becomes the new reference point. With a press at y=100 and drags at 105 and
        // then 112, the shifts are 5 and then 7, not 5 and then 12.
        pressedLeftEvent = e; //for discrete panning
        }
    }

    public void setForbidDrawingCreating(boolean forbidDrawingCreating) {
        this.forbidDrawingCreating = forbidDrawingCreating;
    }

    public void updateCursor(MouseEvent event) {
        if (context.getCommands().getChart().isResizingInProcess()) {
            return;
        }

        // The default cursor stands unless a later branch picks another one. With no data, it is
        // applied at once through the event manager's chart.
        Cursor cursor = DEFAULT_CURSOR;
        if (!context.isDataExists()) {
            context.getEventManager().getChart().setCursor(cursor);
            return;
        }

        Drawing activeDrawing = context.getActiveDrawing();
        Point point = event.getPoint();

        // Events from components other than an IndicatorPanel leave the cursor unchanged.
        if (!(event.getComponent() instanceof IndicatorPanel))
            return;

        IndicatorPanel indicatorPanel = (IndicatorPanel) event.getComponent();

        Tool activeTool = context.getStyleSettings().takeActiveTool();
        boolean isPanTool = Tool.PANNING.equals(activeTool);

        ChartLookAndFeel laf = context.getLookAndFeel();

        // The pan tool sets a base cursor: the panning-in-process cursor while a pan is active,
        // otherwise a hand. The active-drawing branches below may override it.
        if (isPanTool) {
            if (context.isPanActive()) {
                cursor = laf.getZoomingLookAndFeel().getPanningInProcessCursor();
            } else {
                cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            }
        }

        Cursor drawCursor = laf.getDrawingsLookAndFeel().getDrawCursor();

        // With no active drawing, the order of checks is: a trading paintable under the point
        // gives the default cursor over its close icon or when it is not draggable, and a hand
        // otherwise; an order drag in progress gives a hand; the pointing tool gives the default
        // cursor; any other non-pan tool gives the draw cursor, or the no-drop cursor when the
        // panel cannot take drawings.
        if (activeDrawing == null) {
            IndicatorBasedPaintable activePaintable = indicatorPanel.findActivePaintable(point);

            if (activePaintable != null && activePaintable instanceof TradingPaintable) {
                TradingPaintable order = (TradingPaintable) activePaintable;

                if (order.isDraggable()) {
                    if (order.isMouseOverCloseIcon(point, indicatorPanel))
                        cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                    else
                        cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                } else cursor = DEFAULT_CURSOR;
            } else

            if (ChartedOrderBasedController.isDragging(context)) {
                cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
            } else

            if (Tool.POINTING.equals(activeTool) || !context.isDataExists())
                cursor = DEFAULT_CURSOR;
            else
            if (!isPanTool)
                cursor = indicatorPanel.isUnableToPaintDrawing() ? DragSource.DefaultMoveNoDrop : drawCursor;
        } else if (activeDrawing.getIndicatorPanel() != indicatorPanel && (!activeDrawing.isShared() || activeDrawing.isHiddenZ() || activeDrawing.getBasedOn().getSubgraph().getModel().isHidden())) { //processing shared drawings
            // Shown when the active drawing lives in another panel and is not shared, or is
            // hidden, or its base subgraph is hidden.
            cursor = DEFAULT_CURSOR;
        } else if (activeDrawing.takeController().isCreationMode()) {
            cursor = drawCursor;
        } else if (activeDrawing.isOverActivePoint(point)) {
            cursor = getMoveKeyPointCursor();
        } else {

            // While a drawing is being modified, dragging its begin or end point gives the
            // key-point cursor and dragging its center gives the move cursor. Outside
            // modification, the move cursor appears only while the pointer is over the drawing.
            // Otherwise the earlier default or pan cursor stays.
            if (activeDrawing.takeController().isModificationDrawingMode()) {
                if (activeDrawing.takeController().isModifyBeginPoint() || activeDrawing.takeController().isModifyEndPoint()) {
                    cursor = getMoveKeyPointCursor();
                } else
                if (activeDrawing.takeController().isModifyCenterPoint()) {
                    cursor = getMoveCursor();
                }
            } else {
                if (activeDrawing.isCursorOver()) {
                    cursor = getMoveCursor();
                }
            }
        }
        context.getCommands().getChart().setCursor(cursor);
    }

    /**
     * The hotspot (11, 11) is the image pixel that marks the pointer position; the move cursor
     * below uses (15, 15).
     */
    private static Cursor getMoveKeyPointCursor() {
        if (moveKeyPointCursor == null) {
            moveKeyPointCursor = Toolkit.getDefaultToolkit().createCustomCursor(
                    Toolkit.getDefaultToolkit().createImage(IconFactory.makeBytes(ChartIconFactory.class, "icons/default/movePointCursor.png")), new Point(11, 11), "MOVE_KEY_POINT"); //NON-NLS (Name of the cursor type)
        }
        return moveKeyPointCursor;
    }

    private static Cursor getMoveCursor() {
        if (moveCursor == null) {
            moveCursor = Toolkit.getDefaultToolkit().createCustomCursor(
                    Toolkit.getDefaultToolkit().createImage(IconFactory.makeBytes(
                            ChartIconFactory.class, "icons/default/moveCursor.png")), new Point(15, 15), "MOVE"); //NON-NLS
        }
        return moveCursor;
    }

    /**
     * Converts pixels to values as delta / height × shift. For example, delta 50, height 500 and
     * shift 20 give 2, so the maximum rises by 2 and the minimum rises by 2, or falls by 2 when
     * moveAxis is set. An axis without a manual regulator, or bounds rejected by the zoom check,
     * leave the range unchanged with no repaint.
     */
    private static void panYAxis(final YAxis draggedYAxis, ChartContext context, int shift, boolean moveAxis) {
        YAxisModel yModel = draggedYAxis.getYModel();


        ManualAxisRegulator manualRegulator = yModel.getManualRegulator();
        if (manualRegulator == null)
            return;

        double realShift = manualRegulator.getDelta() / draggedYAxis.getHeight() * shift;


        double newMin = manualRegulator.getMinValue() + realShift * (moveAxis ? -1 : +1);
        double newMax = manualRegulator.getMaxValue() + realShift;

        boolean ableToZoom = Zooming.isAbleZoomInValues(context, yModel, newMin, newMax);

        if (!ableToZoom)
            return;

        manualRegulator.setBounds(newMin, newMax);
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    /**
     * Clears the press shared by all instances, so later clicks and drags are not compared with a
     * stale press.
     */
    public static void release() {
        pressedLeftEvent = null;
    }
}
