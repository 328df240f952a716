/*
 * Lays out the IDE form of the script editor, taking the editor/side split from the look-and-feel
 * component factory and the north panel's version selectors from the Builder. The side panels' own
 * selectors are stacked in a card layout above the side panel, and the current and history cards
 * are switched as the shown version changes. Save controls go above everything: the change history
 * row with the save button when history is on, otherwise the save buttons panel for editable
 * scripts. Settings are applied after the view is built.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.widgets.SplitPaneControl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.jetbrains.annotations.NotNull;

public class EditorPanelIde extends EditorPanel<JSplitPane> {

    public static class Builder extends EditorPanelBuilder<Builder> {

        /**
         * Builder fields left unset stay null, and the constructor copies them as they are.
         */
        private JButton saveButton;
        private JPanel editorCurrentModeSelector;
        private JPanel editorHistoryModeSelector;
        private JPanel saveButtonsPanel;
        private final SplitPaneControl splitPaneControl;

        public Builder(@NotNull ScriptEssence scriptDefinition, @NotNull EditScriptOwner owner)
        {
            super(scriptDefinition, owner);
            // The split pane control is created in the Builder so that its split pane can be
            // handed to the super constructor call before any field of the panel exists.
            splitPaneControl = owner.getLafOwner().getComponentFactory().createFatSplitPane(true);
        }

        public Builder withSaveButton(@NotNull JButton saveButton) {
            this.saveButton = saveButton;
            return this;
        }

        public Builder withSelectors(JPanel editorCurrentModeSelector, JPanel editorHistoryModeSelector) {
            this.editorCurrentModeSelector = editorCurrentModeSelector;
            this.editorHistoryModeSelector = editorHistoryModeSelector;
            return this;
        }

        public Builder withSaveButtonsPanel(JPanel saveButtonsPanel) {
            this.saveButtonsPanel = saveButtonsPanel;
            return this;
        }

        @Override
        public EditorPanelIde build() {
            return new EditorPanelIde(this);
        }
    }

    private final JPanel editorCurrentModeSelector;
    private final JPanel editorHistoryModeSelector;
    private final CardLayout selectorsPanelLayout = new CardLayout();
    /**
     * Holds two cards, "current" and "history", one for each side panel selector.
     */
    private final JPanel selectorsPanel = new JPanel(selectorsPanelLayout);
    private final JPanel saveButtonsPanel;
    private final SplitPaneControl splitPaneControl;
    private final JButton saveButton;

    private EditorPanelIde(Builder builder) {
        super(builder.splitPaneControl.getSplitPane(),
            builder.owner, builder.scriptDefinition,
            builder.scriptRevisionsProvider, builder.saveAsNewAction,
            builder.editable, builder.withScriptTypeInfo);
        editorCurrentModeSelector = builder.editorCurrentModeSelector;
        editorHistoryModeSelector = builder.editorHistoryModeSelector;
        saveButtonsPanel = builder.saveButtonsPanel;
        splitPaneControl = builder.splitPaneControl;
        saveButton = builder.saveButton;

        EditorSettings editorSettings = builder.owner.getScriptEditorConfigurationProvider().takeEditorSettings();
        createView();
        applySettings(editorSettings);
    }

    @Override
    protected void createView() {
        setLayout(new BorderLayout());

        super.createView();

        JPanel editorPanel = new JPanel(new BorderLayout());

        JPanel complexSidePane = new JPanel(new BorderLayout());
        selectorsPanel.add(currentModeContext.getSidePanel().getSelector(), "current");
        selectorsPanel.add(historyModeContext.getSidePanel().getSelector(), "history");
        complexSidePane.add(selectorsPanel, BorderLayout.NORTH);
        complexSidePane.add(sidePanel, BorderLayout.CENTER);
        selectorsPanelLayout.show(selectorsPanel, "current");

        editorAndSidePane.setLeftComponent(textAndErrorOutputPanel);
        editorAndSidePane.setRightComponent(complexSidePane);
        // A resize weight of 1.0 gives all extra width to the editor, so the side panel keeps its
        // width when the panel grows.
        editorAndSidePane.setResizeWeight(1.0);

        editorPanel.add(northPanel, BorderLayout.NORTH);
        editorPanel.add(editorAndSidePane, BorderLayout.CENTER);

        JPanel editScriptPanel = new JPanel(new BorderLayout());
        // Only one source of save controls is shown. With history on, the save button joins the
        // change history row; otherwise the save buttons panel appears only when it was set and
        // the script is editable, and if neither holds, nothing goes north.
        if (withChangesHistory) {
            changeHistoryPanel.add(getLafOwner().getComponentFactory().createSegmentSeparator());
            changeHistoryPanel.add(saveButton);
            editScriptPanel.add(changeHistoryPanel, BorderLayout.NORTH);
        } else if (saveButtonsPanel != null && isEditable()) {
            editScriptPanel.add(saveButtonsPanel, BorderLayout.NORTH);
        }
        editScriptPanel.add(editorPanel, BorderLayout.CENTER);

        add(editScriptPanel, BorderLayout.CENTER);
    }

    @Override
    protected JPanel getCurrentModeSelectorForNorthPanel() {
        return editorCurrentModeSelector;
    }

    @Override
    protected JPanel getHistoryModeSelectorForNorthPanel() {
        return editorHistoryModeSelector;
    }

    @Override
    protected void afterEditorSidePanelInit(SidePanel sidePanel) {
        sidePanel.setHelperListener(new SidePanel.SidePanelHelperListener() {
            // Starts at 0, which onHelperSelected treats as no stored position, leaving the
            // divider where expand() puts it.
            private int dividerLocation;

            @Override
            public void onNoneSelected() {
                // Remembers the divider before collapsing: a divider at 640 is stored, and
                // choosing a helper again expands the split and puts the divider back at 640.
                dividerLocation = splitPaneControl.getSplitPane().getDividerLocation();
                splitPaneControl.collapse();
                sidePanel.reselectLastHelper();
            }

            @Override
            public void onHelperSelected() {
                splitPaneControl.expand();
                if (dividerLocation != 0) {
                    splitPaneControl.getSplitPane().setDividerLocation(dividerLocation);
                }
            }
        });
    }

    @Override
    protected void switchToCurrentVersion() {
        super.switchToCurrentVersion();
        // Keeps the selector card in step with the version shown.
        selectorsPanelLayout.show(selectorsPanel, "current");
    }

    @Override
    protected void switchToHistoryVersion() {
        super.switchToHistoryVersion();
        selectorsPanelLayout.show(selectorsPanel, "history");
    }

    @Override
    public void applySettings(EditorSettings settings) {
        super.applySettings(settings);
        editorAndSidePane.setSize(new Dimension(settings.getEditorWidth(), settings.getEditorHeight()));
        // Places the divider so that the side panel gets sidePanelWidth on the right: with
        // editorWidth 1000 and sidePanelWidth 250, the divider goes to 750.
        editorAndSidePane.setDividerLocation(settings.getEditorWidth() - settings.getSidePanelWidth());
    }

    @Override
    EditorSettings saveSettings(EditorSettings editorSettings) {
        // Only the visible side panel's settings are written; no divider positions are added here.
        return getVisibleModeContext().getSidePanel().saveSettings(editorSettings);
    }
}
