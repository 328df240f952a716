/*
 * Supplies the reference URL, the script source, and the key strokes for auto-complete, help and
 * undo.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.data.ScriptSource;

import javax.swing.KeyStroke;

public interface ScriptEditorConfiguration {
    String getThinkscriptReferenceUrl();
    ScriptSource getScriptSource();
    KeyStroke getAutoCompleteShortCut();
    KeyStroke getHelpShortCut();
    KeyStroke getUndoShortCut();

}
