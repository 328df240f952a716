/*
 * Fixed ScriptEditorConfiguration for tests: a constant reference address, the shared test script
 * source and hard-coded key strokes.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.TestUtil;
import com.fenvetro.tos.thinkscript.data.ScriptSource;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Test implementation returning fixed shortcuts and script source
 */
public class StubScriptEditorConfiguration implements ScriptEditorConfiguration {
    @Override
    public String getThinkscriptReferenceUrl() {
        return "https://tlc.thinkorswim.com";
    }

    @Override
    public ScriptSource getScriptSource() {
        return TestUtil.SCRIPT_SOURCE;
    }

    @Override
    public KeyStroke getAutoCompleteShortCut() {
        // Autocomplete is Ctrl+Space.
        return KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK);
    }

    @Override
    public KeyStroke getHelpShortCut() {
        // Help is Ctrl+Shift+Slash.
        return KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK);
    }

    @Override
    public KeyStroke getUndoShortCut() {
        // Undo is Ctrl+Z.
        return KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK);
    }
}
