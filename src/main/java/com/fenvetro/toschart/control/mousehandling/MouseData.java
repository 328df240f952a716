package com.fenvetro.toschart.control.mousehandling;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;

import java.awt.Point;

/**
 * This defines the interface of the object, which stores the last mouse position for crosshair
 */
public interface MouseData extends Subscribable<MouseData.SubgraphMouseEvent> {
    /**
     * Shared mutable Point, so callers must not modify it.
     */
    Point NO_POINT = new Point(-1, -1);

    CrosshairPoint getCrosshairPoint(SubgraphModel<?> subgraphModel);

    enum SubgraphMouseEvent {OUT, MOVED}
}
