/*
 * Turns mouse events into mode changes for one Drawing, using the modes held in
 * ModifiablePaintableController. A right click ends creation or modification, or passivates a
 * selected, non-shared drawing when the click is not over it. Left-button events drive creation on
 * click, start modification on drag from the remembered press, and finish it on release.
 * activatePaintable takes the drawing out of its indicator's list and makes it the active
 * paintable. passivatePaintable puts it back, clears the active drawing and restores the previous
 * tool.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.model.Utils;

import java.awt.event.MouseEvent;

public class DrawingController extends ModifiablePaintableController<Drawing> implements Cloneable {

    /* the last mouse pressed event */
    private MouseEvent lastMousePressedEvent;

    public DrawingController(final Drawing drawing) {
        super(drawing);
    }

    @Override
    public void processMouseEvent(final MouseEvent e, final Chart chart) {
        // A passive drawing ignores all mouse events.
        if (isPassiveMode()) {
            return;
        }
        final Drawing drawing = getModifiablePaintable();
        final IndicatorPanel basedOnPanel = drawing.getIndicatorPanel();

        // A right click is consumed only when it changes the mode, and it always returns early so
        // the left-button handling never sees it.
        if (Utils.isRightButtonEvent(e) && e.getID() == MouseEvent.MOUSE_CLICKED) {
            switch (takeModificationMode()) {
                case CREATION:
                    passivate();
                    e.consume();
                    break;
                case SELECTED:
                    // Stays selected if the drawing is shared, or if the click landed on its own
                    // panel with the cursor over it.
                    final boolean isMouseOver = e.getComponent() == drawing.getIndicatorPanel() && drawing.isCursorOver();
                    if (!drawing.isShared() && !isMouseOver) {
                        passivatePaintable();
                        e.consume();
                    }
                    break;
                case MODIFICATION:
                    passivate();
                    e.consume();
                    break;
            }
            return;
        }

        if (Utils.isLeftButtonEvent(e)) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    lastMousePressedEvent = e;
                    break;
                case MouseEvent.MOUSE_CLICKED:
                    switch (takeModificationMode()) {
                        case CREATION:
                            // A creation click outside the base panel is consumed without creating
                            // anything. If createDrawing aborts, the drawing is passivated and
                            // closed, and the event is left unconsumed.
                            if (basedOnPanel.contains(e.getPoint())) {
                                if (!drawing.createDrawing(e)) {
                                    passivate();
                                    drawing.close();
                                    return;
                                }
                            }
                            e.consume();
                            break;
                        case PASSIVE:
                            e.consume();
                            break;
                    }
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    // Finishes the modification, sets the mode back, and only then calls
                    // afterFinishModification, which stamps the drawing and fires the change
                    // event.
                    if (isModificationDrawingMode()) {
                        drawing.finishModification(e);
                        setModificationMode();
                        drawing.afterFinishModification();
                    }
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    if (isModificationMode()) {
                        // Modification starts from the remembered press event when there is one,
                        // so it begins where the button went down; without one, the current drag
                        // event is used.
                        drawing.startModification(lastMousePressedEvent != null ? lastMousePressedEvent : e);
                    }
                    break;
            }
        }
    }

    public void passivatePaintable() {
        // The drawing goes back into its indicator's list first. Any modification in progress is
        // cancelled while the mode still shows it, then the mode becomes passive and listeners are
        // told.
        final Drawing drawing = getModifiablePaintable();
        drawing.getBasedOn().replaceDrawing(drawing);
        getContext().removeActiveDrawing();
        getContext().restoreCurrTool();
        if (isModificationDrawingMode()) {
            drawing.cancelModification();
        }
        setPassiveMode();
        firePassivationEvent();
    }

    public void activatePaintable() {
        // Switches the tool to the active tool from the style settings; passivation later restores
        // the previous one.
        final Drawing drawing = getModifiablePaintable();
        final ChartContext context = getContext();
        setModificationMode();
        moveFromSubGraphToActiveLayer(context, drawing, drawing, drawing);
        context.getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
        context.changeCurrTool(context.getStyleSettings().takeActiveTool());
    }

    @Override
    public void passivate() {
        // During creation only the active drawing is cleared. Selected and modification states go
        // through the full passivatePaintable. A drawing that is already passive is left alone.
        switch (takeModificationMode()) {
            case CREATION:
                getContext().removeActiveDrawing();
                break;
            case MODIFICATION:
            case SELECTED:
                passivatePaintable();
        }

    }

    public DrawingController clone() {
        // Shallow copy that shares the drawing and the last press event; it returns null if
        // cloning fails.
        try {
            return (DrawingController) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public static void moveFromSubGraphToActiveLayer(final ChartContext context,
        final Drawing newActiveDrawing, final Drawing drawingToRemove, final Drawing baseDrawing) {
        // Removes drawingToRemove from baseDrawing's indicator before setting the new active
        // paintable; activatePaintable passes the same drawing for all three arguments.
        baseDrawing.getBasedOn().removeDrawing(drawingToRemove);
        context.setActivePaintable(newActiveDrawing);
    }

}
