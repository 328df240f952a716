package com.fenvetro.toschart.shortcuts;

/**
 * Actions bound to shortcuts.
 *
 * @see com.fenvetro.toschart.shortcuts.api.ShortcutsProvider#getShortcuts()
 */
public enum Shortcuts {
    /**
     * Each constant is both the input-map value and the action-map key for its action.
     */
    UNDO,
    REDO,
    STUDIES_DIALOG,
    SETTINGS_DIALOG,
    DUPLICATE_DRAWING,
    ZOOM_IN,
    ZOOM_OUT,
    TIMEFRAME_SETTINGS_DIALOG
}
