/*
 * Gives code that handles any two-point drawing its current begin and end points, chart context,
 * controller, base indicator and highlight state.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.model.ChartingPoint;

/**
 * Interface for all drawings with begin and end points.
 */
public interface LinearDrawing {

    ChartingPoint getCurrentBeginPoint();

    ChartingPoint getCurrentEndPoint();

    ChartContext getContext();

    DrawingController takeController();

    Indicator getBasedOn();

    boolean takeHighlighted();
}
