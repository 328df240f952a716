/*
 * A Swing action that, each time it fires, builds a new zooming popup from the model and
 * look-and-feel given to its constructor and shows it at a fixed point on the invoker component.
 * When the up flag is set, the popup's y position is moved up by its preferred height so that it
 * opens above that point rather than below it.
 */
package com.fenvetro.toschart.zooming.mixin.action;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.zooming.SimpleZoomingModel;
import com.fenvetro.toschart.zooming.ZoomingPopup;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowZoomingMenuAction extends AbstractAction {
  private static final String SHOW_ZOOMING_ACTION = LocalizerHook.getString_u("toschart.zooming.mixin.action.ShowZoomingMenuAction.ShowZoomingAction", "Show zooming popup");
  
  private final Component invoker;
  private final Point point;
  private final boolean up;
  private final SimpleZoomingModel model;
  private final ZoomingLookAndFeel laf;

  public ShowZoomingMenuAction(Component invoker, Point point, boolean up,
                                  SimpleZoomingModel model, ZoomingLookAndFeel laf) {
    super(SHOW_ZOOMING_ACTION);
    this.invoker = invoker;
    this.point = point;
    this.up = up;
    this.model = model;
    this.laf = laf;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    ZoomingPopup zoomingPopup = new ZoomingPopup(model, laf);
    // For example, with point y 200, a preferred popup height of 150 and up set, the popup is
    // shown at y 50.
    int y = point.y;
    // Open the popup above the point so that its bottom edge lines up with it
    if (up) y -= zoomingPopup.getPreferredSize().height;
    zoomingPopup.show(invoker, point.x, y);
  }
}
