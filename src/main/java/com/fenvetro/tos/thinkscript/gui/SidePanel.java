/*
 * Card-layout container for the Reference help panel and, when editable, an Inspector panel. Each
 * panel has a toggle button in a separate selector strip, which callers place through getSelector.
 * Every button's item events go to one shared SidePanelItemListener. It calls showHelper, which
 * swaps cards and keeps one button selected, or clears the selection. The shown key is kept in
 * helperName and round-trips through EditorSettings in saveSettings and applySettings. An optional
 * SidePanelHelperListener learns whether a panel or none is showing.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.controller.StudyInspectorController;
import com.fenvetro.tos.thinkscript.gui.editor.inspector.view.InspectorPanel;
import com.fenvetro.tos.thinkscript.gui.help.HelpPanels;
import com.fenvetro.tos.thinkscript.gui.help.ReferenceHelpPanel;
import com.fenvetro.tos.thinkscript.widgets.RoundButtonCreator;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;

import org.jetbrains.annotations.Nullable;

/**
 * Side Panel container. Currently consists of:
 * <li>{@link ReferenceHelpPanel}</li>
 * <li>{@link InspectorPanel}</li>
 */
public class SidePanel extends JPanel {

    private static final String REFERENCE_BUTTON = LocalizerHook.getString_u("toschart.thinkscript.gui.SidePanel.ReferenceButton", "Reference");
    private static final String INSPECTOR_BUTTON = LocalizerHook.getString_u("toschart.thinkscript.gui.SidePanel.InspectorButton", "Inspector");

    /**
     * One instance serves every button and reads this panel's selectedButton to tell user clicks
     * apart from the panel's own setSelected calls.
     */
    private final SidePanelItemListener listener = new SidePanelItemListener(this);

    private final JPanel selector;
    private final Map<String, JToggleButton> buttons = new HashMap<>();
    /**
     * Button of the shown card, or null when none is selected; showHelper deselects the old button
     * before selecting a new one.
     */
    private JToggleButton selectedButton;
    /**
     * Set from the requested name before any fallback, so an unknown key is saved as given; it is
     * "" when none is selected and null before the first showHelper.
     */
    private String helperName;

    private final HelpPanels helpPanels;
    private final ScriptTextPane scriptTextPanel;
    private final EditScriptOwner owner;
    private final CardLayout layout = new CardLayout();
    private final ReferenceHelpPanel referenceHelpPanel;
    @Nullable
    private final InspectorPanel inspectorPanel;
    @Nullable
    private SidePanelHelperListener helperListener;
    /**
     * Re-entrancy flag: setSelected inside showHelper fires item events that lead back to
     * showHelper, and this flag makes those nested calls return at once.
     */
    private boolean insideShow;
    /**
     * Last non-empty key actually shown, after fallback; null until a panel has been shown.
     */
    private String prevHelper;

    public SidePanel(ScriptTextPane scriptTextPanel,
                     boolean editable,
                     String thinkscriptReferenceUrl,
                     EditScriptOwner owner) {
        setLayout(layout);
        this.scriptTextPanel = scriptTextPanel;
        this.owner = owner;

        selector = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        JTextPane helpArea = new JTextPane();
        helpPanels = new HelpPanels(helpArea, thinkscriptReferenceUrl, owner.getLafOwner().getThinkScriptLaf(),
                owner.getLanguageStrategy().getFunctionProvider());
        referenceHelpPanel = new ReferenceHelpPanel(this, helpArea, editable);
        // The keys "Reference" and "Inspector" serve as card names, button names and map keys
        // alike, and showHelper's fallback depends on Reference always being registered.
        addToPanels(referenceHelpPanel, "Reference", REFERENCE_BUTTON);

        // Read-only panels get no Inspector, so inspectorPanel stays null and only the Reference
        // button exists.
        if (editable) {
            inspectorPanel = new InspectorPanel(getScriptSuite(), getOwner(), new StudyInspectorController(scriptTextPanel, owner));
            addToPanels(inspectorPanel, "Inspector", INSPECTOR_BUTTON);
        } else {
            inspectorPanel = null;
        }
        setMinimumSize(new Dimension(100, 100));
    }

    public void setHelperListener(@Nullable SidePanelHelperListener helperListener) {
        this.helperListener = helperListener;
    }

    private void addToPanels(JComponent p, String key, String name) {
        // Reference / Inspector panel
        add(p, key);
        // a toggle button next to selected panel
        JToggleButton button = createButtonInSelector(name);
        // Naming the button after its card key is how item events find the card to show.
        button.setName(key);
        // Clicking the button then does not take keyboard focus.
        button.setFocusable(false);
        selector.add(button);
        buttons.put(key, button);
    }

    private JToggleButton createButtonInSelector(String name) {
        JToggleButton button = (JToggleButton) RoundButtonCreator.TOGGLEBUTTON.createRoundButton(name);
        button.addItemListener(listener);
        return button;
    }

    public JPanel getSelector() {
        return selector;
    }

    /**
     * Shows required panel (Reference/Inspector). An empty name deselects all panels.
     */
    private void showHelper(String name) {
        if (insideShow) {
            return;
        }
        insideShow = true;
        helperName = name;
        // With an empty name the current card stays visible; only the selection is cleared and the
        // listener is told none is selected.
        if (name.equals("")) {
            selectedButton = null;
            if (helperListener != null) {
                helperListener.onNoneSelected();
            }
        } else {
            JToggleButton button = buttons.get(name);
            // Fallback for a missing key: for example, "Inspector" on a read-only panel is not in
            // the map, so the Reference button and card are shown instead.
            if (button == null) {
                String known = name.equals("Reference") ? "Inspector" : "Reference";
                button = buttons.get(known);
                assert button != null : "Neither Reference nor Inspector button found";
                name = known;
            }
            prevHelper = name;
            // The old button's DESELECTED event still matches selectedButton, so the listener
            // calls showHelper(""), which returns at once because insideShow is set.
            if (selectedButton != null) {
                selectedButton.setSelected(false);
            }
            selectedButton = button;
            // selectedButton is assigned first, so the SELECTED event this fires matches it and
            // the listener ignores it.
            selectedButton.setSelected(true);
            layout.show(this, name);
            if (helperListener != null) {
                helperListener.onHelperSelected();
            }
        }
        insideShow = false;
    }

    /**
     * Selects the toggle button of the last shown helper.
     */
    public void reselectLastHelper() {
        // Defaults to "Reference" before any panel has been shown. Because selectedButton is set
        // before setSelected, the listener ignores the resulting event, so the card, helperName
        // and helper listener stay unchanged.
        selectedButton = buttons.get(Objects.requireNonNullElse(prevHelper, "Reference"));
        if (selectedButton != null) {
            selectedButton.setSelected(true);
        }
    }

    public HelpPanels getHelpPanels() {
        return helpPanels;
    }

    public ScriptTextPane getScriptSuite() {
        return scriptTextPanel;
    }

    public void applySettings(EditorSettings es) {
        showHelper(es.getSidePanelChoice());
        referenceHelpPanel.applySettings(es);
    }

    public EditScriptOwner getOwner() {
        return owner;
    }

    public EditorSettings saveSettings(EditorSettings settings) {
        // Each step returns the settings object to pass on, so the returned value is used rather
        // than the argument.
        settings = referenceHelpPanel.saveSettings(settings);
        settings = EditorSettings.applySidePanel(settings, helperName);
        return settings;
    }

    public void updateLaf() {
        helpPanels.updateLaf(owner.getThinkscriptReferenceUrl(), owner.getLafOwner().getThinkScriptLaf());
        if (inspectorPanel != null) {
            inspectorPanel.updateLaf();
        }
    }

    public interface SidePanelHelperListener {
        void onNoneSelected();
        void onHelperSelected();
    }

    private static class SidePanelItemListener implements ItemListener {

        private final SidePanel sidePanel;

        private SidePanelItemListener(SidePanel sidePanel) {
            this.sidePanel = sidePanel;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            Object button = e.getItem();
            if (!(button instanceof JToggleButton)) {
                return;
            }
            JToggleButton toggleButton = (JToggleButton)button;
            JToggleButton selectedButton = sidePanel.selectedButton;
            // SELECTED on a different button shows its card; DESELECTED on the current button
            // clears the selection; other events, including those echoing the panel's own
            // setSelected calls, are ignored.
            if (e.getStateChange() == ItemEvent.SELECTED && selectedButton != button) {
                sidePanel.showHelper(toggleButton.getName());
            } else if (e.getStateChange() == ItemEvent.DESELECTED && selectedButton == button) {
                sidePanel.showHelper("");
            }
        }
    }
}
