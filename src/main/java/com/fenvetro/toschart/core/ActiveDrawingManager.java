/*
 * Routes mouse events on a subgraph to drawings and starts new drawings from the active tool.
 * Right clicks go only to an existing active drawing. Left-button events go first to the paintable
 * that is active or under the cursor, and a left click that nothing else handles creates a
 * drawing. Creation runs through createNewDrawing, which checks the tool class and the target
 * panel, and then createNativeDrawing, which builds the drawing in creation mode. Additions and
 * deletions are reported to the chart's shared drawings manager, and
 * cancelDrawingCreationOrActivation ends the current drawing and fires a repaint.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.drawings.sync.converter.DrawingConverter;
import com.fenvetro.drawings.sync.converter.DrawingConverterFactory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.drawings.SharedDrawingsManager;
import com.fenvetro.toschart.drawings.SingleDrawingController;
import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.model.ModifiablePaintable;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.Zooming;

import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

public class ActiveDrawingManager {
    /**
     * Localized tooltip texts that updateDrawingMessage shows when a subgraph cannot take a
     * drawing; the second argument of each call is the fallback text.
     */
    private static final String NO_DRAWING_EMPTY_MESSAGE = LocalizerHook.getString_u("toschart.core.ActiveDrawingManager.NoDrawingEmptyMessage",
            "Drawing can't be drawn on empty subgraph");
    private static final String NO_DRAWING_SUPERIMPOSED_MESSAGE = LocalizerHook.getString_u("toschart.core.ActiveDrawingManager.NoDrawingSuperimposedMessage",
            "Drawing can't be drawn on multiple study subgraph");

    private final Chart chart;
    private final ChartContext context;
    private final SharedDrawingsManager sharedDrawingsManager;

    public ActiveDrawingManager(Chart chart) {
        this.chart = chart;
        this.context = chart.getContext();
        this.sharedDrawingsManager = chart.getSharedDrawingsManager();
    }

    /**
     * Right-button events are acted on only for MOUSE_CLICKED, while left-button events of every
     * ID (press, drag, release, click) reach processLeftButtonEvent; other buttons are ignored.
     */
    public void processMouseEvent(MouseEvent e, SubgraphController subgraph) {
        if (Utils.isRightButtonEvent(e)) {
            if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                rightButtonAction(e, subgraph);
            }
        } else if (Utils.isLeftButtonEvent(e)) {
            processLeftButtonEvent(e, subgraph);
        }
    }

    /**
     * The previous tool is captured before the switch so the SingleDrawingController can receive
     * it, and the tool class is read again only after setActiveTool, so the drawing is created
     * from whatever tool the commands installed.
     */
    public final void startSingleDrawing(final Tool newTool, final SubgraphController subgraph, MouseEvent event) {
        final Tool oldTool = context.getStyleSettings().takeActiveTool();
        context.getCommands().setActiveTool(newTool);

        Drawing drawing = createNewDrawing(subgraph.getBaseIndicator(), context, context.getStyleSettings().takeActiveTool().getToolClass());
        new SingleDrawingController(drawing, oldTool, this, event, sharedDrawingsManager);
    }

    /**
     * Nothing happens unless the context has an active drawing; a drawing still in creation mode
     * is reported as deleted to the shared manager before its controller handles the click.
     */
    private void rightButtonAction(MouseEvent e, SubgraphController subgraph) {
        ModifiablePaintable activePaintable = getActivePaintable(e, subgraph);
        if (context.getActiveDrawing() != null) {
            if (activePaintable.takeController().isCreationMode()) {
                sharedDrawingsManager.onDrawingDelete((Drawing) activePaintable);
            }
            activePaintable.takeController().processMouseEvent(e, chart);
        }
    }

    /**
     * Returns null when the class is not a drawing tool or when the indicator panel reports it
     * cannot paint drawings; the tooltip is refreshed first so the panel can show why nothing was
     * drawn.
     */
    public static Drawing createNewDrawing(Indicator indicator, ChartContext context, Class<?> drawingClass) {
        if (!ChartContext.isDrawingTool(drawingClass)) {
            return null;
        }

        SubgraphController subGraph = indicator.getSubgraph();
        updateDrawingMessage(subGraph, context.getCommands().getChart());
        if (subGraph.getView().getIndicatorPanel().isUnableToPaintDrawing()) {
            return null;
        }

        return createNativeDrawing(context, indicator, drawingClass);
    }

    /**
     * The converter is looked up by drawing class, and asSubclass throws ClassCastException for a
     * class that is not a Drawing subtype. The intraday flag of the subscription period is passed
     * to newDrawing, and the result leaves here in creation mode, attached to the given indicator.
     */
    public static Drawing createNativeDrawing(ChartContext context, Indicator based_on, Class<?> drawingClass) {
        DrawingConverter<? extends Drawing, DrawingData> converter = DrawingConverterFactory.INSTANCE.getConverterByClass(drawingClass.asSubclass(Drawing.class));
        Drawing drawing = converter.newDrawing(context.getSubscriptionKey().getPeriod().isIntraday());
        drawing.init(context);
        drawing.initDefaults();
        drawing.takeController().setCreationMode();
        drawing.setBasedOn(based_on);
        return drawing;
    }

    /**
     * The mode is read before passivate runs, so the repaint choice reflects the drawing's state
     * when cancelled: a drawing still being created is removed from the shared manager and only
     * the active pane repaints, while an already placed drawing triggers a full repaint.
     */
    public void cancelDrawingCreationOrActivation() {
        Drawing drawing = context.getActiveDrawing();
        if (drawing == null) {
            return;
        }

        boolean needFullRepaint = !drawing.takeController().isCreationMode();
        if (drawing.takeController().isCreationMode()) {
            sharedDrawingsManager.onDrawingDelete(drawing);
        }
        drawing.takeController().passivate();

        // Zooming may be absent; when present it is passivated along with the drawing.
        Zooming zooming = context.getZooming();
        if (zooming != null) {
            zooming.passivate();
        }

        if (needFullRepaint) {
            context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
        } else {
            context.getEventManager().stateChanged(ChartChangeEvent.createActivePaneRepaintEvent());
        }
    }

    /**
     * Prefers the paintable already active in the context and hit-tests the panel at the event
     * point only when none is active; anything that is not a ModifiablePaintable, including no
     * hit, yields null.
     */
    private ModifiablePaintable getActivePaintable(MouseEvent e, SubgraphController subgraph) {
        IndicatorBasedPaintable activeDrawing = context.getActivePaintable();
        IndicatorPanel indicatorPanel = subgraph.getView().getIndicatorPanel();
        if (activeDrawing == null) {
            activeDrawing = indicatorPanel.findActivePaintable(e.getPoint());
        }

        return activeDrawing instanceof ModifiablePaintable ? (ModifiablePaintable) activeDrawing : null;
    }

    private void processLeftButtonEvent(MouseEvent e, SubgraphController subgraph) {
        ModifiablePaintable paintable = getActivePaintable(e, subgraph);

        boolean isMouseClicked = e.getID() == MouseEvent.MOUSE_CLICKED;

        // hide the curve under cursor
        if (isMouseClicked && e.isControlDown() && paintable instanceof Drawing && ((Drawing) paintable).hideCurveUnderMouse()) {
            return;
        }

        Drawing contextActiveDrawing = context.getActiveDrawing();

        // Because && binds tighter than ||, a click cancels a placed, unmodified active drawing
        // when it sits on another panel and is not shared, or whenever the cursor is not over it.
        if (isMouseClicked &&
                contextActiveDrawing != null &&
                !contextActiveDrawing.takeController().isCreationMode() &&
                !contextActiveDrawing.takeController().isModificationDrawingMode() &&
                (contextActiveDrawing.getIndicatorPanel() != e.getComponent() && !contextActiveDrawing.isShared() || !contextActiveDrawing.isCursorOver())) {
            cancelDrawingCreationOrActivation();
            return;
        }

        // The paintable's controller gets the event first; if it consumes the event, no drawing is
        // created.
        if (paintable != null) {
            paintable.takeController().processMouseEvent(e, chart);
            // stop if the paintable controller consumed the event
            if (e.isConsumed()) {
                return;
            }

            // True when the paintable was the active drawing before its controller ran and the
            // context has none afterwards, meaning the controller itself cleared it; this case,
            // like selection or creation, also stops a new drawing.
            boolean drawingWasPassivated = paintable.equals(contextActiveDrawing) && context.getActiveDrawing() == null;
            boolean drawingIsSelected = paintable.takeController().isModificationMode();
            boolean drawingIsCreating = paintable.takeController().isCreationMode();

            if (drawingWasPassivated || drawingIsSelected || drawingIsCreating) {
                return;
            }
        }

        // create drawing only on a mouse click
        if (isMouseClicked) {
            // createNewDrawing may return null; it is still set as the active paintable, and the
            // add, forwarding and consume happen only when the context then reports an active
            // drawing.
            final Drawing newDrawing = createNewDrawing(subgraph.getBaseIndicator(), context, context.getStyleSettings().takeActiveTool().getToolClass());
            context.setActivePaintable(newDrawing);
            if (context.getActiveDrawing() != null) {
                sharedDrawingsManager.onDrawingAdd(newDrawing);
                newDrawing.takeController().processMouseEvent(e, chart);
                // Consuming marks the click as handled for any later checks of isConsumed on the
                // same event.
                e.consume();
            }
        }
    }

    /**
     * The superimposition check runs second, so its message wins when the axis is also undefined.
     * An empty message leaves the tooltip untouched, and an identical text is not set again;
     * otherwise the tooltip is set and ToolTipManager is fed the context's last mouse event so it
     * appears at once.
     */
    private static void updateDrawingMessage(SubgraphController subGraph, Chart chart) {
        String message = "";
        if (subGraph.getYModel().isNotDefined()) {
            message = NO_DRAWING_EMPTY_MESSAGE;
        }
        if (subGraph.getModel().isSuperimpositionMode()) {
            message = NO_DRAWING_SUPERIMPOSED_MESSAGE;
        }

        IndicatorPanel indicatorPanel = subGraph.getView().getIndicatorPanel();
        if (!message.isEmpty() && !message.equals(indicatorPanel.getToolTipText())) {
            ChartContext context = chart.getContext();
            MouseEvent mouseEvent = context.getMouseEvent();

            indicatorPanel.setToolTipText(message);
            ToolTipManager.sharedInstance().mouseMoved(mouseEvent);
        }
    }
}
