/*
 * Callback contract for three events: swami mode changed, save defaults, and restore defaults.
 */
package com.fenvetro.toschart.config;

public interface DefaultPanelListener {
    void onSwamiModeChange();
    void onSaveDefaults();
    void onRestoreDefaults();
}
