/*
 * Two-way contract: a component applies given settings and returns settings derived from them.
 */
package com.fenvetro.tos.thinkscript.gui;

public interface EditorSettingsUser {
    public void applySettings(EditorSettings settings);
    public EditorSettings saveSettings(EditorSettings settings);
}
