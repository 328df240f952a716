package com.fenvetro.toschart.shortcuts;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import static com.fenvetro.toschart.shortcuts.Shortcuts.DUPLICATE_DRAWING;
import static com.fenvetro.toschart.shortcuts.Shortcuts.REDO;
import static com.fenvetro.toschart.shortcuts.Shortcuts.SETTINGS_DIALOG;
import static com.fenvetro.toschart.shortcuts.Shortcuts.STUDIES_DIALOG;
import static com.fenvetro.toschart.shortcuts.Shortcuts.TIMEFRAME_SETTINGS_DIALOG;
import static com.fenvetro.toschart.shortcuts.Shortcuts.UNDO;
import static com.fenvetro.toschart.shortcuts.Shortcuts.ZOOM_IN;
import static com.fenvetro.toschart.shortcuts.Shortcuts.ZOOM_OUT;

/**
 * Helper class that adds all keyboard shortcuts available for the chart to the component.
 */
public class KeyboardShortcutHelper {
    /**
     * The platform's menu modifier, so the shortcuts follow the platform convention: Command on
     * macOS, Ctrl elsewhere.
     */
    private final static int MENU_SHORTCUT_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    private KeyboardShortcutHelper() {}

    /**
     * Inits InputMap and ActionMap to the given component.
     */
    public static void init(final JComponent chartPanel, final Map<Shortcuts, AbstractAction> actions) {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires the bindings only while the panel or one of its
        // descendants has focus. Every keystroke is bound even if its action is missing from
        // the map. Such a key then finds nothing in the action map and does nothing.
        fillInputMap(chartPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
        for (Map.Entry<Shortcuts, AbstractAction> actionEntry: actions.entrySet()) {
            // The Shortcuts constant is the action-map key, matching the values stored in the
            // input map.
            chartPanel.getActionMap().put(actionEntry.getKey(), actionEntry.getValue());
        }
    }

    private static void fillInputMap(final InputMap map) {
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, MENU_SHORTCUT_MASK), UNDO);
        // The same key as UNDO plus Shift. The two strokes stay distinct only because of the Shift
        // mask.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, MENU_SHORTCUT_MASK | InputEvent.SHIFT_MASK), REDO);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), DUPLICATE_DRAWING);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, MENU_SHORTCUT_MASK), STUDIES_DIALOG);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, MENU_SHORTCUT_MASK), SETTINGS_DIALOG);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, MENU_SHORTCUT_MASK), TIMEFRAME_SETTINGS_DIALOG);
        // Three keystrokes lead to ZOOM_IN: the '=' key (unshifted plus), keypad plus and VK_PLUS
        // on layouts that report it.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, MENU_SHORTCUT_MASK), ZOOM_IN);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, MENU_SHORTCUT_MASK), ZOOM_IN);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, MENU_SHORTCUT_MASK), ZOOM_IN);
        // Main-row minus and keypad minus both zoom out.
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, MENU_SHORTCUT_MASK), ZOOM_OUT);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, MENU_SHORTCUT_MASK), ZOOM_OUT);
    }
}
