/*
 * Adds to BasePaintable a mouse hit test against a point, a Y-axis model and a component.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.YAxisModel;

import java.awt.Point;

import javax.swing.JComponent;

public interface Paintable extends BasePaintable {
    boolean isMouseOver(Point point, YAxisModel model, JComponent component);
}
