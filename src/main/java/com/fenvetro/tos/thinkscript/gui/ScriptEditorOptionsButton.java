/*
 * Options button that, on each click, shows a popup menu built from its item list, right-aligned
 * under the button. The auto-complete check box is the first item. addOption appends items and
 * puts a null entry before the option that follows the third item. applySettings sets the check
 * box from settings and can replay its action listeners.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.Nullable;

public class ScriptEditorOptionsButton extends JButton {
    private static final String USE_AUTO_COMPLETE = LocalizerHook.getString_u("toschart.thinkscript.gui.ScriptEditorOptionsButton.UseAutoComplete", "Use Auto Complete");
    private static final String OPTIONS = LocalizerHook.getString_u("toschart.thinkscript.gui.ScriptEditorOptionsButton.Options", "Options");

    /**
     * Example: with the check box and two added options the list holds three entries, so the next
     * addOption stores null and then the option, giving five. Later calls see more than three
     * entries and add no null.
     */
    private static final int DEFAULT_OPTIONS_NUMBER = 3;

    private final JCheckBoxMenuItem autocomplete = new JCheckBoxMenuItem(USE_AUTO_COMPLETE);
    private final List<JMenuItem> options;

    public ScriptEditorOptionsButton() {
        super(OPTIONS);
        // Not focusable, so clicking it leaves keyboard focus where it was.
        setFocusable(false);
        options = new ArrayList<>();
        addMenuItem(autocomplete);
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The popup is rebuilt from the current list on each click, so options added later
                // appear.
                JPopupMenu popup = PopupHelperUtil.createPopup(options);
                // x aligns the popup's right edge with the button's right edge, and y places the
                // popup one pixel below the button.
                popup.show(ScriptEditorOptionsButton.this, getSize().width - popup.getPreferredSize().width, getHeight() + 1);
            }
        });
    }

    /**
     * null is stored as an entry too; only the focus setting is skipped for it.
     */
    private void addMenuItem(@Nullable JMenuItem menuItem) {
        if (menuItem != null) {
            menuItem.setFocusable(false);
        }
        options.add(menuItem);
    }

    public void addOption(JMenuItem option) {
        if (options.size() == DEFAULT_OPTIONS_NUMBER) {
            addMenuItem(null);
        }
        addMenuItem(option);
    }

    public JCheckBoxMenuItem getAutocomplete() {
        return autocomplete;
    }

    public void applySettings(EditorSettings settings, boolean fireActionEvent) {
        // setSelected fires no ActionEvent, so listeners on the check box are notified here when asked.
        autocomplete.setSelected(settings.isAutocompleteOnDelay());
        if (fireActionEvent) {
            ActionEvent event = new ActionEvent(autocomplete, ActionEvent.ACTION_PERFORMED, autocomplete.getActionCommand());
            for (ActionListener listener : autocomplete.getActionListeners()) {
                listener.actionPerformed(event);
            }
        }
    }
}
