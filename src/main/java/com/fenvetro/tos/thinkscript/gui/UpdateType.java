/*
 * Enumerates update command and action kinds: ten constants in all, with UNKNOWN last.
 */
package com.fenvetro.tos.thinkscript.gui;

public enum UpdateType {
    UPDATE_PANEL_COMMAND,
    UPDATE_PLOT_PANEL_ELEMENT_COMMAND,
    UPDATE_ALERT_PANEL_COMMAND,
    UPDATE_ORDERS_PANEL_COMMAND,
    UPDATE_LIST_COMMAND,
    ON_BASE_SUBGRAPH_COMMAND,
    ENABLE_APPLY_BUTTON_COMMAND,
    COLOR_SELECTED_ACTION,
    UPDATE_SET_LEFT_AXIS_COMMAND,
    UNKNOWN
}
