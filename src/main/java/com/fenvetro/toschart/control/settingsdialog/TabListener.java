package com.fenvetro.toschart.control.settingsdialog;

/**
 * Told when the user changes a value on a tab of the chart settings dialog.
 */
public interface TabListener {

    void tabChanged(SettingsTabPanel tab);
}
