/*
 * Builds a two-tab script editing panel for a dialog, with a condition wizard tab and a
 * thinkScript editor tab held in the inherited JTabbedPane displayableComponent. The Builder
 * collects the owner, the script essence, the optional revisions provider and save-as-new action,
 * and whether the wizard should open first. It then runs the private constructor, which wires the
 * editor, wizard and version listeners and makes both panels read-only for predefined scripts. The
 * constructor selects the editor unless a wizard model exists and the wizard was requested. Most
 * public methods delegate to the editor panel; getScriptBody instead reads from whichever tab is
 * selected.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.view.WizardPanelDialog;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.Component;
import java.util.function.Consumer;

import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditScriptDialogPanel
    extends EditScriptBasePanel<JTabbedPane, EditorPanelDialog>
    implements EditorSettingsUser
{
    public static class Builder {

        private final EditScriptOwner owner;
        private final ScriptEssence essence;
        private ScriptRevisionsProvider scriptRevisionsProvider;
        private Consumer<String> saveAsNewAction;
        private final boolean defaultWizard;

        public Builder(@NotNull EditScriptOwner owner, @NotNull ScriptEssence essence, boolean defaultWizard) {
            this.owner = owner;
            this.essence = essence;
            this.defaultWizard = defaultWizard;
        }

        /**
         * Optional: if this is never called, both values stay null and are passed as null to the
         * editor builder.
         */
        public Builder withVersions(ScriptRevisionsProvider scriptRevisionsProvider, @Nullable Consumer<String> saveAsNewAction) {
            this.scriptRevisionsProvider = scriptRevisionsProvider;
            this.saveAsNewAction = saveAsNewAction;
            return this;
        }

        public EditScriptDialogPanel build() {
            return new EditScriptDialogPanel(owner, essence, scriptRevisionsProvider, saveAsNewAction, defaultWizard);
        }
    }

    private EditScriptDialogPanel(EditScriptOwner owner,
        ScriptEssence essence,
        @Nullable ScriptRevisionsProvider scriptRevisionsProvider, Consumer<String> saveAsNewAction,
        boolean defaultWizard)
    {
        super(JTabbedPane::new);

        // Editor Panel
        boolean isEditable = !GuiUtils.hasPreDefinedScript(essence.getName());
        // closeAutomatically(true) makes the editor add a listener to the owner's window and run
        // its close() once that window is closed.
        editorPanel = new EditorPanelDialog.Builder(essence, owner)
            .editable(isEditable)
            .closeAutomatically(true)
            .withVersions(scriptRevisionsProvider, saveAsNewAction)
            .build();
        editorPanel.addScriptEditorListener(new DialogScriptEditorListener());

        // wizard panel
        wizardPanel = new WizardPanelDialog(owner);
        wizardPanel.addWizardModelListener(this::copyWizardScriptToEditor);
        wizardPanel.setEnabled(isEditable);

        // Tab index 0 is the wizard: switching to any version other than CURRENT disables it, and
        // returning to CURRENT enables it again.
        editorPanel.addScriptVersionChangeListener(versionType -> displayableComponent
            .setEnabledAt(0, versionType == ScriptVersionChangeListener.ScriptVersionType.CURRENT));

        // assemble tabbs
        displayableComponent.addTab(CONDITION_WIZARD, wizardPanel);
        // The order of these addTab calls fixes the wizard at index 0 and the editor at index 1;
        // the version listener, the change listener and setWizardEnabledAction all address the
        // wizard as index 0.
        displayableComponent.addTab(THINK_SCRIPT_EDITOR, editorPanel);

        // default pane
        displayableComponent.setSelectedComponent(editorPanel);
        // The editor is selected before this listener is attached, so the initial selection
        // triggers nothing; a later switch to the wizard, including showConditionWizard below,
        // takes focus from the editor and recalculates the wizard's text font height.
        displayableComponent.addChangeListener(e -> {
            int index = displayableComponent.getSelectedIndex();
            if (index == 0) {
                editorPanel.focusLost();
                wizardPanel.calcTextFontHeight();
            }
        });

        // With no wizard model, the wizard panel gets no model and defaultWizard is ignored, so
        // the editor stays selected.
        WizardModel wizardModel = getWizardModel(essence, owner);
        if (wizardModel != null) {
            wizardPanel.setModel(wizardModel);
            if (defaultWizard) {
                showConditionWizard();
            }
        }
    }

    @Override
    public void applySettings(EditorSettings defaultSettings) {
        editorPanel.applySettings(defaultSettings);
    }

    @Override
    public EditorSettings saveSettings(EditorSettings editorSettings) {
        return editorPanel.saveSettings(editorSettings);
    }

    /**
     * Reads from the tab in front: the wizard model's thinkScript text when the wizard is
     * selected, otherwise the editor's text.
     */
    public String getScriptBody() {
        Component selectedComponent = displayableComponent.getSelectedComponent();
        if (selectedComponent == wizardPanel) {
            return wizardPanel.getModel().getThinkscriptRepresentation();
        }
        return editorPanel.getScriptBody();
    }

    public void checkComplexity() {
        editorPanel.checkComplexity();
    }

    public void startCompilation() {
        editorPanel.startCompilation();
    }

    public boolean hasCompilationErrors() {
        return editorPanel.hasCompilationErrors();
    }

    /**
     * A read-only editor reports no change, even if its own isChanged would return true.
     */
    public boolean isChanged() {
        return editorPanel.isEditable() && editorPanel.isChanged();
    }

    public GenerationResult getCompiledClass() {
        return editorPanel.getCompiledClass();
    }

    public void addScriptEditorListener(ScriptEditorListener listener) {
        editorPanel.addScriptEditorListener(listener);
    }

    public void addScriptVersionChangeListener(ScriptVersionChangeListener listener) {
        editorPanel.addScriptVersionChangeListener(listener);
    }

    public void addExtraValidator(ScriptValidator scriptValidator) {
        editorPanel.addExtraValidator(scriptValidator);
    }

    @Override
    protected void showThinkScriptEditor() {
        displayableComponent.setSelectedComponent(editorPanel);
    }

    @Override
    protected void showConditionWizard() {
        displayableComponent.setSelectedComponent(wizardPanel);
    }

    @Override
    protected void setWizardEnabledAction(boolean enabled) {
        // Index 0 is the wizard tab.
        displayableComponent.setEnabledAt(0, enabled);
    }


    private class DialogScriptEditorListener extends BaseScriptEditorListener {
        /**
         * Ignores listener events while there are no tabs
         */

        @Override
        public void onScriptChange() {
            if (displayableComponent.getTabCount() == 0) {
                return;
            }
            super.onScriptChange();
        }

        @Override
        public void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack,
            WizardModel wizardModel)
        {
            if (displayableComponent.getTabCount() == 0) {
                return;
            }
            super.onCompilationFinished(errors, callStack, wizardModel);
        }
    }
}
