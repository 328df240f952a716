/*
 * Handles clicks made with the pointing tool. For each non-OUT subgraph mouse event while pointing
 * is the active tool, the context's current mouse event is examined. A single left click inside an
 * IndicatorPanel either activates the drawing under the cursor or cancels modification of the
 * active drawing.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.Tool;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;

import java.awt.event.MouseEvent;

/**
 * @noinspection ALL
 */
public class Pointing implements ModelListener<MouseData.SubgraphMouseEvent> {
    private final ChartContext context;

    public Pointing(ChartContext context) {
        this.context = context;
    }

    @Override
    public void onModelChange(MouseData.SubgraphMouseEvent componentMouseEvent) {
        if (componentMouseEvent == MouseData.SubgraphMouseEvent.OUT) {
            return;
        }

        if (!context.getStyleSettings().takeActiveTool().equals(Tool.POINTING))
            return;

        processMouseEvent(context.getMouseEvent());

    }

    private void processMouseEvent(MouseEvent e) {
        if (!Utils.isLeftButtonEvent(e)) {
            return;
        }

        /** Pointing works only inside indicator panels **/
        if (!(e.getComponent() instanceof IndicatorPanel)) {
            return;
        }

        IndicatorPanel indicatorPanel = (IndicatorPanel) e.getComponent();

        /** Calculate if click was inside drawing */

        if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 1) {

            IndicatorBasedPaintable activePaintable = indicatorPanel.findActivePaintable(e.getPoint());

            boolean noDrawingUnderMouse = activePaintable == null || !(activePaintable instanceof Drawing);
            Drawing activeDrawing = context.getActiveDrawing();

            // A paintable found at the point counts only if it is a Drawing that also reports the
            // cursor over it.
            boolean isDrawingUnderMouse = !noDrawingUnderMouse && ((Drawing) activePaintable).isCursorOver();

            boolean noActiveDrawing = activeDrawing == null;

            if (isDrawingUnderMouse) {
                context.getCommands().activateDrawing((Drawing) activePaintable);
            } else if (!noActiveDrawing && !activeDrawing.takeController().isCreationMode() && !activeDrawing.takeController().isModificationMode()) {
                context.getCommands().cancelActivePaintableModification();
            }
        }
    }
}
