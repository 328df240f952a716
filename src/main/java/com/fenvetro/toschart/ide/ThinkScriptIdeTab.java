/*
 * Contract the tabs model relies on for an editor tab: identity by script id, a title for the tab
 * header, a saved-state check, code updates, a close hook and look-and-feel updates.
 */
package com.fenvetro.toschart.ide;

import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;

import javax.swing.JComponent;

public interface ThinkScriptIdeTab {
    String getTabTitle();

    String getScriptName();

    String getScriptId();

    void onSaveChanges();

    void save();

    boolean isEditable();

    ScriptCode getScriptCode();

    ScriptCode getCurrentStateScriptCode();

    void updateScriptCode(final ScriptCode scriptCode);

    void onCloseTab();

    boolean isCurrentScriptStateSaved();

    JComponent getComponent();

    void updateLaf(final ThinkScriptLafOwner lafOwner);
}
