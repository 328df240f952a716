/*
 * Reads and replaces the editor settings, and supplies the script editor configuration.
 */
package com.fenvetro.tos.thinkscript.gui;

public interface ScriptEditorConfigurationProvider {
    EditorSettings takeEditorSettings();
    void assignEditorSettings(EditorSettings settings);
    ScriptEditorConfiguration takeScriptEditorConfiguration();
}
