package com.fenvetro.toschart.shortcuts.api;

import com.fenvetro.toschart.shortcuts.Shortcuts;

import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * Service which allows to set up shortcuts on a chart.
 */
public interface ChartShortcutsService {

    /**
     * Implement that method to add shortcuts to the {@link JPanel}.
     *
     * @param actions  actions that should be bound to shortcuts, if absent in the map, no shortcut should be added
     * @param chartPanel panel to which all shortcuts should be bound
     */
    void initKeyboardShortcuts(Map<Shortcuts, AbstractAction> actions, JPanel chartPanel);

}
