/*
 * Tracks how one editable paintable is being edited, as a mode and a point being moved, and paints
 * it by calling the paintable's method for the current mode. Each mode change goes through
 * assignModificationMode, which tells the chart's event manager that drawing started or finished
 * once init has supplied a context. Subclasses supply the mouse handling and the passivate and
 * activate steps.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Stores the modification state of a paintable and paints it according to the current modification mode.
 *
 */

public abstract class ModifiablePaintableController<T extends ModifiablePaintable> {

    /**
     * Fixed at construction; paint always draws this one object.
     */
    private final T modifiablePaintable;

    /**
     * Null until init is called. fireDrawingEvent then skips its event, but firePassivationEvent
     * uses the context without a check, so init must come before that method.
     */
    private ChartContext context;

    public static enum ModificationMode {

        PASSIVE,
        CREATION,
        SELECTED,
        MODIFICATION
    }

    public static enum ModificationPoint {
        MODIFY_NONE,
        MODIFY_BEGIN,
        MODIFY_MIDDLE_POINT,
        MODIFY_END,
        MODIFY_HEIGHT,
        MODIFY_CENTER
    }

    /**
     * Starts as PASSIVE, so a new controller paints with paintPassive until a mode is set.
     */
    private ModificationMode modificationMode = ModificationMode.PASSIVE;

    /**
     * Starts at MODIFY_BEGIN. There are test helpers for none, begin, end and center, while middle
     * and height can be read back only through takeModificationPoint.
     */
    private ModificationPoint modificationPoint = ModificationPoint.MODIFY_BEGIN;

    protected ModifiablePaintableController(T modifiablePaintable) {
        this.modifiablePaintable = modifiablePaintable;
    }

    public T getModifiablePaintable() {
        return modifiablePaintable;
    }

    protected ChartContext getContext() {
        return context;
    }

    public void init(ChartContext context) {
        this.context = context;
    }

    public abstract void passivate();

    public final boolean isModifyNonePoint() {
        return modificationPoint.equals(ModificationPoint.MODIFY_NONE);
    }

    public final boolean isModifyBeginPoint() {
        return modificationPoint.equals(ModificationPoint.MODIFY_BEGIN);
    }

    public final boolean isModifyEndPoint() {
        return modificationPoint.equals(ModificationPoint.MODIFY_END);
    }

    public final boolean isModifyCenterPoint() {
        return modificationPoint.equals(ModificationPoint.MODIFY_CENTER);
    }

    public final void setModifyNonePoint() {
        modificationPoint = ModificationPoint.MODIFY_NONE;
    }

    public final void setModifyBeginPoint() {
        modificationPoint = ModificationPoint.MODIFY_BEGIN;
    }

    public final void setModifyMiddlePoint() {
        modificationPoint = ModificationPoint.MODIFY_MIDDLE_POINT;
    }

    public final void setModifyEndPoint() {
        modificationPoint = ModificationPoint.MODIFY_END;
    }

    public final void setModifyHeightPoint() {
        modificationPoint = ModificationPoint.MODIFY_HEIGHT;
    }

    public final void setModifyCenterPoint() {
        modificationPoint = ModificationPoint.MODIFY_CENTER;
    }

    public ModificationPoint takeModificationPoint() {
        return modificationPoint;
    }

    public void assignModificationPoint(ModificationPoint modificationPoint) {
        this.modificationPoint = modificationPoint;
    }

    public final boolean isPassiveMode() {
        return modificationMode == ModificationMode.PASSIVE;
    }

    public final boolean isCreationMode() {
        return modificationMode == ModificationMode.CREATION;
    }

    /**
     * Tests SELECTED, the mode set by setModificationMode and painted with paintSelected;
     * MODIFICATION is tested by isModificationDrawingMode instead.
     */
    public final boolean isModificationMode() {
        return (modificationMode == ModificationMode.SELECTED);
    }

    public final boolean isModificationDrawingMode() {
        return (modificationMode == ModificationMode.MODIFICATION);
    }

    public void setPassiveMode() {
        assignModificationMode(ModificationMode.PASSIVE);
    }

    public void setCreationMode() {
        assignModificationMode(ModificationMode.CREATION);
    }

    public void setModificationMode() {
        assignModificationMode(ModificationMode.SELECTED);
    }

    public void setModificationDrawingMode() {
        assignModificationMode(ModificationMode.MODIFICATION);
    }

    public void assignModificationMode(ModificationMode modificationMode) {
        // The event fires on every call, even when the mode is unchanged, and after the field is
        // written, because the event type is derived from the new mode.
        this.modificationMode = modificationMode;
        fireDrawingEvent();
    }

    private void fireDrawingEvent() {
        ChartContext context = getContext();
        boolean contextIsNotSupported = context == null;
        if (contextIsNotSupported) return;

        // Only PASSIVE maps to DRAWING_FINISHED; CREATION, SELECTED and MODIFICATION all report
        // DRAWING_STARTED.
        boolean passivation = modificationMode == ModificationMode.PASSIVE;
        ChartChangeEvent.ChartChangeEventType eventType = passivation
                ? ChartChangeEvent.ChartChangeEventType.DRAWING_FINISHED
                : ChartChangeEvent.ChartChangeEventType.DRAWING_STARTED;
        context.getEventManager().stateChanged(new ChartChangeEvent(eventType));
    }

    public ModificationMode takeModificationMode() {
        return modificationMode;
    }

    /**
     * Dispatch depends on the current mode only; the modification point does not affect which
     * paint method is chosen.
     */
    public void paint(Graphics2D g) {
        switch (takeModificationMode()) {
            case PASSIVE:
                modifiablePaintable.paintPassive(g);
                break;
            case CREATION:
                modifiablePaintable.paintCreating(g);
                break;
            case SELECTED:
                modifiablePaintable.paintSelected(g);
                break;
            case MODIFICATION:
                modifiablePaintable.paintModifying(g);
                break;
        }
    }

    /**
     * Firing event to chart about passivation controller
     */
    public void firePassivationEvent() {
        // Removes the active drawing from the context first and then requests a full repaint;
        // unlike assignModificationMode, this does not change the stored mode.
        getContext().removeActiveDrawing();
        getContext().getEventManager().stateChanged(ChartChangeEvent.createFullRepaintEvent());
    }

    public abstract void passivatePaintable();

    public abstract void activatePaintable();

    public abstract void processMouseEvent(MouseEvent e, Chart chart);

}
