/*
 * Adapts the ChartShortcutsService contract to KeyboardShortcutHelper, which binds the fixed
 * keystroke set to the panel and registers the given actions under their Shortcuts keys.
 */
package com.fenvetro.toschart.shortcuts;

import com.fenvetro.toschart.shortcuts.api.ChartShortcutsService;

import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

/**
 * Implement {@link ChartShortcutsService} using {@link KeyboardShortcutHelper}.
 */
public class DefaultShortcutsService implements ChartShortcutsService {

    @Override
    public void initKeyboardShortcuts(final Map<Shortcuts, AbstractAction> actions, final JPanel chartPanel) {
        KeyboardShortcutHelper.init(chartPanel, actions);
    }
}
