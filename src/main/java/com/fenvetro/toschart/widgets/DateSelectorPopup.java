/*
 * Shows a DateSelectorPanel inside a popup panel with the border MoveablePopupWindowBase sets, the
 * panel filling the center. The constructor arguments go straight to the panel, and the panel
 * holds the listener given to setDateSelectionListener.
 */
package com.fenvetro.toschart.widgets;

import com.fenvetro.tos.gui.widgets.DateSelectorPanel;
import com.fenvetro.tos.gui.widgets.MoveablePopupWindowBase;
import com.fenvetro.tos.gui.widgets.PopupPanelAdapter;

import java.awt.BorderLayout;
import java.util.TimeZone;

public class DateSelectorPopup extends PopupPanelAdapter {
    private final DateSelectorPanel panel;

    public DateSelectorPopup(long time, TimeZone time_zone, boolean allow_future) {
        panel = new DateSelectorPanel(time, time_zone, allow_future);
        MoveablePopupWindowBase.setPopupBorder(this);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    public void setDateSelectionListener(DateSelectorPanel.DateSelectionListener listener) {
        panel.setDateSelectionListener(listener);
    }
}
