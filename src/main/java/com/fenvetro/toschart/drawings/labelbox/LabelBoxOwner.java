/*
 * Supplies what a label box asks of its drawing: the chosen position and showing mode, the text
 * lines, a screen point for a position, the box orientation and the colour.
 */
package com.fenvetro.toschart.drawings.labelbox;

import com.fenvetro.toschart.model.Highlightable;
import com.fenvetro.toschart.model.ModifiablePaintable;

import java.awt.Color;
import java.awt.geom.Point2D;

public interface LabelBoxOwner extends ModifiablePaintable, Highlightable {
    LabelBoxPosition getCurrentLabelBoxPosition();

    LabelBoxShowing getCurrentLabelBoxShowing();

    String[] getLabelBoxLabels();

    Point2D getLabelBoxPoint(LabelBoxPosition labelBoxPosition);

    LabelBoxOrientation chooseLabelBoxOrientation(LabelBoxPosition labelBoxPosition);

    Color getColor();
}
