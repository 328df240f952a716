/*
 * Holds editor settings that can be replaced at any time and a configuration fixed at
 * construction, and returns whichever value is current.
 */
package com.fenvetro.tos.thinkscript.gui;

public class ScriptEditorConfigurationProviderImpl implements ScriptEditorConfigurationProvider {

    /**
     * Not final: assignEditorSettings swaps it, later takeEditorSettings calls return the new
     * value, and no synchronization is done.
     */
    private EditorSettings editorSettings;
    private final ScriptEditorConfiguration configuration;

    public ScriptEditorConfigurationProviderImpl(EditorSettings editorSettings, ScriptEditorConfiguration configuration) {
        this.editorSettings = editorSettings;
        this.configuration = configuration;
    }

    @Override
    public EditorSettings takeEditorSettings() {
        return editorSettings;
    }

    @Override
    public void assignEditorSettings(EditorSettings editorSettings) {
        this.editorSettings = editorSettings;
    }

    @Override
    public ScriptEditorConfiguration takeScriptEditorConfiguration() {
        return configuration;
    }
}
