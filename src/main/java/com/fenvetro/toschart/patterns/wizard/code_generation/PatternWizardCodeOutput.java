/*
 * Shows the generated thinkScript for a candlestick pattern in a script editor panel and keeps it
 * in step with the pattern. The constructor builds the editor with code for the pattern's current
 * state and then subscribes to the pattern. After that, every model event replaces the editor's
 * script body with freshly generated code. The editor's host services come from an anonymous
 * EditScriptOwner that returns the given window, look-and-feel, configuration and a shared study
 * language strategy.
 */
package com.fenvetro.toschart.patterns.wizard.code_generation;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.NoScriptSource;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.EditorPanelDialog;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardOperator;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.StudyLanguage;
import com.fenvetro.toschart.script.ThinkscriptCompiler;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PatternWizardCodeOutput implements ModelListener<CandlestickPattern.PatternEvent> {
    /**
     * A single strategy instance is shared by all outputs.
     */
    private static final LanguageStrategy LANGUAGE_STRATEGY = new StudyLanguage();

    private final CandlestickPattern pattern;
    private final EditorPanelDialog editorPanel;

    public PatternWizardCodeOutput(CandlestickPattern pattern, PatternWizardLafOwner lafOwner, Dialog parent,
                                   ScriptEditorConfigurationProvider scriptEditorConfigProvider) {
        this.pattern = pattern;

        EditScriptOwner editScriptOwner = createEditScriptOwner(parent, lafOwner, scriptEditorConfigProvider);
        // The editor opens with an empty name string and code generated from the pattern at
        // construction time.
        editorPanel = new EditorPanelDialog.Builder(new ScriptEssence("", generateCode()), editScriptOwner)
                .closeAutomatically(true)
                .build();

        // The listener is registered only after editorPanel is assigned, because onModelChange
        // writes into it.
        pattern.addModelListener(this);
    }

    public JComponent getView() {
        return editorPanel;
    }

    /**
     * Regenerates the code from the pattern instead of reading the editor text, so the timestamp
     * line differs from what the editor shows.
     */
    public String getThinkScript() {
        return generateCode();
    }

    @Override
    public void onModelChange(CandlestickPattern.PatternEvent event) {
        updateScriptInEditor();
    }

    private void updateScriptInEditor() {
        editorPanel.setScriptBody(generateCode());
    }

    private String generateCode() {
        return CandlestickPatternCodeGenerator.generateCode(pattern);
    }

    private EditScriptOwner createEditScriptOwner(final Window parent, final PatternWizardLafOwner lafOwner,
                                                  final ScriptEditorConfigurationProvider configurationProvider) {
        // The reference URL is read once, so later configuration changes do not reach this owner.
        final String referenceUrl = configurationProvider.takeScriptEditorConfiguration().getThinkscriptReferenceUrl();
        return new EditScriptOwner() {
            @Override
            public void resetEditorSettingsToDefault() {
                // Defaults are applied both to the stored configuration and to the live panel, so
                // the two stay consistent.
                configurationProvider.assignEditorSettings(EditorSettings.DEFAULT_EDITOR_SETTINGS);
                editorPanel.applySettings(EditorSettings.DEFAULT_EDITOR_SETTINGS);
            }

            @Override
            public Window getWindow() {
                return parent;
            }

            @Override
            @NotNull public String getThinkscriptReferenceUrl() {
                return referenceUrl;
            }

            @Override
            public ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider() {
                return configurationProvider;
            }

            @Override
            public ThinkScriptLafOwner getLafOwner() {
                return lafOwner;
            }

            @Override
            @NotNull public ScriptSource getScriptSource() {
                return NoScriptSource.INSTANCE;
            }

            @Override
            public ScriptCollection getPredefinedScriptsCollection() {
                return NoScriptSource.INSTANCE;
            }

            @Override
            public StudiesGroups getPredefinedScripts() {
                // Callers must not ask this owner for predefined studies; the call always throws.
                throw new UnsupportedOperationException();
            }

            @Override
            public LanguageStrategy getLanguageStrategy() {
                return PatternWizardCodeOutput.LANGUAGE_STRATEGY;
            }

            @Override
            @Nullable public ScriptPublicApi compile(ScriptEssence essence) {
                GenerationResult generationResult = ScriptHelper.compileEssence(essence);
                return ThinkscriptCompiler.compile(generationResult);
            }

            @Override
            public boolean isValidWizardOperator(WizardOperator operator) {
                return false;
            }
        };
    }
}
