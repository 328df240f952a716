/*
 * Puts a ScriptHistory, built over the given text pane, behind an Undo button. The history's
 * state-update callback turns the button on or off, and a click calls undo.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Undo button
 */
public class ScriptUndo {

    private static final String UNDO = LocalizerHook.getString_u("toschart.thinkscript.gui.ScriptUndo.Undo", "Undo");

    private final ScriptHistory scriptHistory;

    private final JButton button = new JButton(UNDO);

    public ScriptUndo(ScriptTextPane scriptSuite) {
        // The button starts disabled and only changes when the history reports a state update
        // through the listener below.
        button.setEnabled(false);
        scriptHistory = new ScriptHistory(scriptSuite);
        scriptHistory.setListener(new ScriptHistory.ScriptHistoryListener() {
            @Override
            public void onScriptHistoryStateUpdate() {
                button.setEnabled(isEnabled());
            }
        });
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                undo();
            }
        });
    }

    public boolean isEnabled() {
        return !scriptHistory.isEmpty();
    }

    public void undo() {
        // This guard also covers callers of this public method who never go through the button's
        // enabled state.
        if (isEnabled()) {
            scriptHistory.undo();
        }
    }

    public void forceHistory() {
        scriptHistory.forceHistory();
    }

    public Component getComponent() {
        return button;
    }

}
