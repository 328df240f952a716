/*
 * Extends Paintable for items that are edited with the mouse: they start and finish modifications
 * from mouse events, paint differently in each of four modes, and supply the controller that
 * tracks their mode.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.Indicator;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

public interface ModifiablePaintable extends Paintable {

    public void startModification(MouseEvent e);

    public void finishModification(MouseEvent e);

    public void paintPassive(Graphics2D g);

    public void paintCreating(Graphics2D g);

    public void paintSelected(Graphics2D g);

    public void paintModifying(Graphics2D g);

    public ModifiablePaintableController<? extends ModifiablePaintable> takeController();

    public boolean isCursorOver();

    public Indicator getBasedOn();
}
