/*
 * Wraps a drawing's own controller while the drawing is being created. The constructor installs
 * itself as the drawing's controller, enters creation mode, starts the drawing from the mouse
 * event and registers its shared copies. Passivation, activation and painting calls are forwarded
 * to the wrapped controller. On either passivation path the wrapped controller is reassigned to
 * the drawing, the previous tool is restored and the active paintable is cleared.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.core.ActiveDrawingManager;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.model.ModifiablePaintableController;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Manages drawing creation. In addition to {@link DrawingController},
 * it restores an old {@link Tool} and {@link DrawingController}
 * after the drawing is created.
 */
public class SingleDrawingController extends DrawingController {
    private final Drawing drawing;
    private final Tool oldTool;
    private DrawingController decorateeDrawingController;
    private final SharedDrawingsManager sharedDrawingsManager;

    public SingleDrawingController(
            Drawing drawing,
            Tool oldTool,
            ActiveDrawingManager drawing_manager,
            MouseEvent event,
            SharedDrawingsManager sharedDrawingsManager
    ) {
        super(drawing);
        this.drawing = drawing;
        this.oldTool = oldTool;
        this.sharedDrawingsManager = sharedDrawingsManager;

        // Runs before createDrawing so the drawing is already assigned to this controller when
        // creation starts.
        init(drawing.getContext());

        setCreationMode();
        drawing.createDrawing(event);
        sharedDrawingsManager.onDrawingAdd(drawing);
    }

    @Override
    public void init(ChartContext context) {
        super.init(context);

        // The existing controller must be taken before this one is assigned, or restore would have
        // nothing to hand back.
        decorateeDrawingController = drawing.takeController();
        drawing.assignDrawingController(this);
    }

    private void restore() {
        getModifiablePaintable().assignDrawingController(decorateeDrawingController);
        getContext().getCommands().setActiveTool(oldTool);
        getContext().setActivePaintable(null);
    }

    @Override
    public void firePassivationEvent() {
        decorateeDrawingController.firePassivationEvent();
    }

    @Override
    public void activatePaintable() {
        decorateeDrawingController.activatePaintable();
    }

    @Override
    public void paint(Graphics2D g) {
        decorateeDrawingController.paint(g);
    }

    /**
     * If creation wasn't finished, removes the shared copies of the drawing.
     */
    @Override
    public void passivate() {
        // The mode is checked before the wrapped controller is passivated. Still being in creation
        // mode means the drawing was never finished, so its shared copies are removed.
        if (takeModificationMode() == ModifiablePaintableController.ModificationMode.CREATION) {
            sharedDrawingsManager.onDrawingDelete(drawing);
        }
        decorateeDrawingController.passivate();
        restore();
    }

    @Override
    public void passivatePaintable() {
        decorateeDrawingController.passivatePaintable();
        restore();
    }
}
