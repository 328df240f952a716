/*
 * A Swing action, labelled with a localized name, that asks the zooming facade passed to its
 * constructor to reset its zoom whenever it fires.
 */
package com.fenvetro.toschart.zooming.mixin.action;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ResetZoomAction extends AbstractAction {
  private static final String RESET_ZOOM_TO_AUTO_ACTION = LocalizerHook.getString_u("toschart.zooming.mixin.action.ResetZoomAction.ResetZoomToAutoAction", "Reset zoom to auto");
  
  private final XZoomingFacade zooming;

  public ResetZoomAction(XZoomingFacade zooming) {
    super(RESET_ZOOM_TO_AUTO_ACTION);
    this.zooming = zooming;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The event itself is ignored, so every firing resets the same facade.
    zooming.reset();
  }
}
