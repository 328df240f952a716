package com.fenvetro.toschart.shortcuts.api;

import com.fenvetro.toschart.shortcuts.Shortcuts;

import java.util.Map;

import javax.swing.AbstractAction;

/**
 * Implement that interface to inform chart about custom shortcuts and actions bound to these shortcuts.
 */
public interface ShortcutsProvider {
    /**
     * Implement that method to return actions that will be performed by keyboard shortcut on a chart.
     * Note: no more than one action should be mapped to one shortcut.
     * @return map of shortcuts to actions
     */
    Map<Shortcuts, AbstractAction> getShortcuts();
}
