/*
 * Forwards a color update from a chart color chooser to a FormatPanelListener as a
 * COLOR_SELECTED_ACTION event. The chosen color itself is not passed on; only the event type
 * reaches the listener.
 */
package com.fenvetro.toschart.config.formatscript;

import com.fenvetro.tos.thinkscript.gui.FormatActionEvent;
import com.fenvetro.tos.thinkscript.gui.FormatPanelListener;
import com.fenvetro.tos.thinkscript.gui.UpdateType;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.widgets.colorchooser.ChartColorUpdateListener;

public class ScriptColorChangeListener implements ChartColorUpdateListener {

    private final FormatPanelListener listener;

    public ScriptColorChangeListener(FormatPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onColorUpdate(ChartColor selectedColor) {
        FormatActionEvent actionEvent = new FormatActionEvent(this, UpdateType.COLOR_SELECTED_ACTION);
        this.listener.formatActionPerformed(actionEvent);
    }
}
