// Stand-in for the trading platform's plain popup content panel.
package com.fenvetro.tos.gui.widgets;

/**
 * Popup content that does nothing when its window closes.
 */
public class PopupPanelAdapter extends PopupPanel {

    @Override
    public void popupWindowClosed() {
    }
}
