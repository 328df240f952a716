/*
 * Lays out the dialog form of the script editor. The text and error output area, with the change
 * history below it when history is on, sits left of a vertical HideSplitPane whose right side
 * holds the side panel, with the north panel on top. The constructor applies the owner's stored
 * editor settings before building the view and, when closeAutomatically is set, closes the editor
 * once the owner's window closes. Choosing no helper in the side panel hides the split's right
 * side, and choosing one restores it.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.widgets.SplitPaneControl;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class EditorPanelDialog extends EditorPanel<HideSplitPane> {

    public static class Builder extends EditorPanelBuilder<Builder> {

        /**
         * Defaults to true, so build() attaches the window listener unless
         * closeAutomatically(false) is called.
         */
        private boolean closeAutomatically = true;

        public Builder(@NotNull ScriptEssence scriptDefinition, @NotNull EditScriptOwner owner) {
            super(scriptDefinition, owner);
        }

        public Builder closeAutomatically(boolean closeAutomatically) {
            this.closeAutomatically = closeAutomatically;
            return this;
        }

        @Override
        public EditorPanelDialog build() {
            return new EditorPanelDialog(this, closeAutomatically);
        }
    }

    private EditorPanelDialog(Builder builder, boolean closeAutomatically) {
        super(new HideSplitPane(SwingConstants.VERTICAL, true),
            builder.owner, builder.scriptDefinition,
            builder.scriptRevisionsProvider, builder.saveAsNewAction,
            builder.editable, builder.withScriptTypeInfo);
        EditorSettings editorSettings = builder.owner.getScriptEditorConfigurationProvider().takeEditorSettings();
        // Settings are applied before createView here, so applySettings runs on the split pane
        // before its left and right components are set.
        applySettings(editorSettings);
        createView();
        if (closeAutomatically) {
            builder.owner.getWindow().addWindowListener(new WindowCloseListener());
        }
    }

    @Override
    protected void createView() {
        setLayout(new BorderLayout());
        super.createView();

        JPanel editorAllStaffPanel = new JPanel();
        editorAllStaffPanel.setLayout(new BorderLayout());
        editorAllStaffPanel.add(textAndErrorOutputPanel, BorderLayout.CENTER);
        if (withChangesHistory) {
            editorAllStaffPanel.add(changeHistoryPanel, BorderLayout.SOUTH);
        }
        editorAndSidePane.setLeftComponent(editorAllStaffPanel);
        editorAndSidePane.setRightComponent(sidePanel);

        add(northPanel, BorderLayout.NORTH);
        add(editorAndSidePane, BorderLayout.CENTER);
    }

    @Override
    public void applySettings(EditorSettings settings) {
        super.applySettings(settings);
        editorAndSidePane.init(settings.getSidePanelWidth());
    }

    @Override
    public EditorSettings saveSettings(EditorSettings editorSettings) {
        // Combines the visible side panel's own settings with two divider sizes: the error split's
        // right panel size and the editor/side split's right panel size.
        EditorSettings settings = getVisibleModeContext().getSidePanel().saveSettings(editorSettings);
        return EditorSettings.applyDividerLocations(settings,
            getVisibleModeContext().getErrorSplit().takeRightPanelSize(),
            editorAndSidePane.takeRightPanelSize());
    }

    @Override
    protected JButton createSaveAsNewScriptButton() {
        JButton saveAsNewScript = super.createSaveAsNewScriptButton();
        // This is the button the base class creates, with its icon replaced by the look-and-feel
        // save icon.
        saveAsNewScript.setIcon(getLafOwner().getBaseIconsLookAndFeel().getSaveIcon());
        return saveAsNewScript;
    }

    @Override
    protected JPanel getCurrentModeSelectorForNorthPanel() {
        // The dialog puts the side panels' own selectors in the north panel, one for the
        // current-version context and one for history.
        return currentModeContext.getSidePanel().getSelector();
    }

    @Override
    protected JPanel getHistoryModeSelectorForNorthPanel() {
        return historyModeContext.getSidePanel().getSelector();
    }

    @Override
    protected void afterEditorSidePanelInit(SidePanel sidePanel) {
        sidePanel.setHelperListener(new SidePanel.SidePanelHelperListener() {
            @Override
            public void onNoneSelected() {
                editorAndSidePane.hideRightOnly();
            }

            @Override
            public void onHelperSelected() {
                editorAndSidePane.restoreRight();
            }
        });
    }

    private static SplitPaneControl createEditorDialogSplitPane() {
        return new SplitPaneControl() {
            final HideSplitPane split = new HideSplitPane(SwingConstants.VERTICAL, true);

            @Override
            public HideSplitPane getSplitPane() {
                return split;
            }

            @Override
            public void collapse() {
                split.hideRightOnly();
            }

            @Override
            public void expand() {
                split.restoreRight();
            }

        };
    }

    private class WindowCloseListener extends WindowAdapter {
        @Override
        public void windowClosed(WindowEvent e) {
            // windowClosed fires after the owner window is disposed; the editor then runs its
            // close().
            close();
        }
    }
}
