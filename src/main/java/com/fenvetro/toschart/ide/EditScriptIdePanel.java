/*
 * Hosts one script in a panel that swaps, through a CardLayout, between a text editor card and a
 * condition wizard card, each headed by its own strip of save buttons. Unsaved state rests on
 * savedBody: on every editor change IdeScriptEditorListener compares the editor body with it,
 * toggles both Save buttons and notifies editorListener. Wizard model changes and the wizard's
 * save buttons go through copyWizardScriptToEditor, so save actions always read the body from
 * editorPanel. onSaveChanges and updateScriptCode move the baseline and replace scriptCode.
 * Instances come only from Builder, whose build passes every collected value to the private
 * constructor.
 */
package com.fenvetro.toschart.ide;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.data.NoScriptSource;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.gui.EditScriptBasePanel;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.EditorPanel;
import com.fenvetro.tos.thinkscript.gui.EditorPanelIde;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardOperator;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.view.WizardPanel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.view.WizardPanelIde;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptCollectionImpl;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.util.ThinkScriptUiUtils;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.ThinkscriptCompiler;
import com.fenvetro.toschart.widgets.shrinkable.CollapsibleButtonLogic;
import com.fenvetro.toschart.widgets.shrinkable.EvenlyWithSeparatorsLogic;
import com.fenvetro.toschart.widgets.shrinkable.GlueShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.HidingShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableLayoutManager;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableSeparatorConstraints;
import com.fenvetro.toschart.widgets.shrinkable.VerticalAlignment;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The EditScriptIdePanel class is used to provide possibility to edit ThinkScript code, change it according to provided
 * wizard steps and look through revisions.
 */
public class EditScriptIdePanel extends EditScriptBasePanel<JPanel, EditorPanelIde> implements ThinkScriptIdeTab {

    /**
     * Switches displayableComponent between the cards named THINK_SCRIPT_EDITOR and
     * CONDITION_WIZARD; showThinkScriptEditor and showConditionWizard are the only callers of
     * show.
     */
    private final CardLayout cards;

    /**
     * Required values come through the constructor; the optional ones come through the with
     * methods, and any that is never set reaches the panel constructor as null.
     */
    public static class Builder {

        private final Component parentComponent;
        private final ThinkScriptLafOwner lafOwner;
        private final ScriptEditorConfigurationProvider editorConfigurationProvider;
        private final Supplier<EditorSettings> defaultEditorSettingsSupplier;
        private final ScriptCode scriptCode;
        private final IdeEditorListener editorListener;
        /**
         * When true and a wizard model can be built for the script, the panel opens on the wizard
         * card instead of the editor.
         */
        private final boolean defaultWizard;

        private ScriptRevisionsProvider scriptRevisionsProvider;
        private Consumer<String> saveAsNewAction;
        private BiConsumer<String, String> saveAction;
        private ThinkScriptIdeClickStreamReporter clickStreamReporter;

        public Builder(@NotNull Component parentComponent,
                       @NotNull IdeEditorListener editorListener,
                       @NotNull ThinkScriptLafOwner lafOwner,
                       @NotNull ScriptEditorConfigurationProvider editorConfigurationProvider,
                       @NotNull Supplier<EditorSettings> defaultEditorSettingsSupplier,
                       @NotNull ScriptCode scriptCode,
                       boolean defaultWizard) {
            this.parentComponent = parentComponent;
            this.editorListener = editorListener;
            this.lafOwner = lafOwner;
            this.editorConfigurationProvider = editorConfigurationProvider;
            this.defaultEditorSettingsSupplier = defaultEditorSettingsSupplier;
            this.scriptCode = scriptCode;
            this.defaultWizard = defaultWizard;
        }

        public Builder withVersions(ScriptRevisionsProvider scriptRevisionsProvider) {
            this.scriptRevisionsProvider = scriptRevisionsProvider;
            return this;
        }

        public Builder withSaveAsNewButton(Consumer<String> saveAsNewAction) {
            this.saveAsNewAction = saveAsNewAction;
            return this;
        }

        public Builder withSaveButton(@NotNull BiConsumer<String, String> saveAction) {
            this.saveAction = saveAction;
            return this;
        }

        public Builder withReporter(ThinkScriptIdeClickStreamReporter clickStreamReporter) {
            this.clickStreamReporter = clickStreamReporter;
            return this;
        }

        /**
         * Each call creates a new panel from the current field values, so one builder can produce
         * several panels.
         */
        public EditScriptIdePanel build() {
            return new EditScriptIdePanel(parentComponent, editorListener, lafOwner, editorConfigurationProvider,
                    defaultEditorSettingsSupplier, scriptCode, scriptRevisionsProvider, saveAsNewAction,
                    defaultWizard, saveAction, clickStreamReporter);
        }
    }

    /**
     * Maps a card name to its mode selector panel; setWizardEnabledAction reads only the
     * THINK_SCRIPT_EDITOR entry, and the history selector is never stored here.
     */
    private final Map<String, JPanel> selectors = new HashMap<>();
    private ScriptCode scriptCode;
    /**
     * Set by IdeScriptEditorListener and by showConditionWizard, cleared by onSaveChanges and
     * updateScriptCode; getTabTitle and isCurrentScriptStateSaved read it.
     */
    private boolean containsUnsavedChanges;
    /**
     * Replaced by onSaveChanges with the editor body and by updateScriptCode with the incoming
     * body.
     */
    private String savedBody;
    private final Component parentComponent;
    private final IdeEditorListener editorListener;
    private final BiConsumer<String, String> saveAction;
    private final SaveButtonsPanel editorNorthPanel;
    private final SaveButtonsPanel wizardSaveButtonsPanel;
    /**
     * Not final because updateLaf replaces it; the anonymous owner's getLafOwner reads this field,
     * so it returns the latest value.
     */
    private ThinkScriptLafOwner lafOwner;

    /**
     * The lambdas built here refer to editorPanel and wizardPanel before those fields are
     * assigned; that is fine only because the lambdas run on clicks, after construction. The final
     * step chooses the starting card from whether a wizard model exists.
     */
    private EditScriptIdePanel(Component parentComponent,
                               IdeEditorListener editorListener,
                               ThinkScriptLafOwner lafOwner,
                               ScriptEditorConfigurationProvider editorConfigurationProvider,
                               Supplier<EditorSettings> defaultEditorSettingsSupplier,
                               ScriptCode code,
                               @Nullable ScriptRevisionsProvider scriptRevisionsProvider,
                               Consumer<String> saveAsNewAction,
                               boolean defaultWizard,
                               BiConsumer<String, String> saveAction,
                               ThinkScriptIdeClickStreamReporter clickStreamReporter) {
        super(JPanel::new);
        this.parentComponent = parentComponent;
        this.scriptCode = code;
        this.saveAction = saveAction;
        // This is the baseline for unsaved-change detection. Like the editor, it holds the body
        // with technical annotations removed.
        this.savedBody = ThinkScriptUiUtils.removeTechnicalAnnotations(scriptCode.getEssence().getBody());
        this.editorListener = editorListener;
        this.lafOwner = lafOwner;

        EditScriptOwner owner = createEditScriptOwner(editorConfigurationProvider, defaultEditorSettingsSupplier);
        // Decides both whether the editor accepts edits and whether the wizard panel is enabled.
        boolean isEditable = GuiUtils.isUserDefined(scriptCode.getEssence());
        // Current-mode selector: the editor button has no listener, so it becomes a stuck-pressed
        // toggle marking the active mode; the wizard button ends editor focus, recomputes the
        // wizard font height, then shows the wizard.
        JPanel editorCurrentModeSelector = createSelectorPanel(null, e -> {
            editorPanel.focusLost();
            wizardPanel.calcTextFontHeight();
            showConditionWizard();
        }, false, true);
        // History-mode selector: both buttons are plain disabled JButtons with empty listeners, so
        // neither switches cards.
        JPanel editorHistoryModeSelector = createSelectorPanel(e -> {}, e -> {}, false, false);
        // Wizard selector mirrors the editor one: its editor button is enabled and switches back,
        // its wizard button is the pressed toggle.
        JPanel wizardSelector = createSelectorPanel(e -> showThinkScriptEditor(), null, true, false);
        selectors.put(THINK_SCRIPT_EDITOR, editorCurrentModeSelector);
        selectors.put(CONDITION_WIZARD, wizardSelector);

        // Save-as-new hands over only the editor body; Save hands over the current name and the
        // body and then reports the click.
        editorNorthPanel = new SaveButtonsPanel(owner, scriptCode.getEssence().takeScriptType(),
                e -> saveAsNewAction.accept(editorPanel.getScriptBody()),
                e -> {
                    this.saveAction.accept(getScriptName(), editorPanel.getScriptBody());
                    clickStreamReporter.reportSaveButtonClick();
                });

        // Technical annotations are removed so the editor starts with exactly the text held in
        // savedBody; the unsaved check compares strings, so the first edit is measured against
        // matching text.
        ScriptEssence cleanScriptEssence = new ScriptEssence(
                scriptCode.getEssence().getName(),
                ThinkScriptUiUtils.removeTechnicalAnnotations(scriptCode.getEssence().getBody()),
                scriptCode.getEssence().takeScriptType());

        // The Save button and strip built above are handed to the editor so they appear inside it.
        this.editorPanel = new EditorPanelIde.Builder(cleanScriptEssence, owner)
                .editable(isEditable)
                .withVersions(scriptRevisionsProvider, saveAsNewAction)
                .withScriptTypeInfo()
                .withSaveButton(editorNorthPanel.getSaveButton())
                .withSaveButtonsPanel(editorNorthPanel)
                .withSelectors(editorCurrentModeSelector, editorHistoryModeSelector)
                .build();
        // This listener drives the unsaved flag and the enabled state of both Save buttons.
        editorPanel.addScriptEditorListener(new IdeScriptEditorListener());

        // Each wizard button first calls copyWizardScriptToEditor and only then reads editorPanel,
        // so the action receives the editor text as it stands after that call.
        this.wizardSaveButtonsPanel = new SaveButtonsPanel(owner, scriptCode.getEssence().takeScriptType(),
                e -> {
                    copyWizardScriptToEditor();
                    saveAsNewAction.accept(editorPanel.getScriptBody());
                },
                e -> {
                    copyWizardScriptToEditor();
                    this.saveAction.accept(getScriptName(), editorPanel.getScriptBody());
                    clickStreamReporter.reportSaveButtonClick();
                });

        this.wizardPanel = new WizardPanelIde(owner, wizardSelector);
        // Every wizard model change also calls copyWizardScriptToEditor, which keeps the editor
        // card in step while the user works in the wizard.
        wizardPanel.addWizardModelListener(this::copyWizardScriptToEditor);
        // For scripts that are not user defined the wizard is disabled, matching the read-only
        // editor.
        wizardPanel.setEnabled(isEditable);

        // The editor card is added first, so CardLayout shows it until another card is chosen.
        cards = new CardLayout();
        displayableComponent.setLayout(cards);
        displayableComponent.add(editorPanel, THINK_SCRIPT_EDITOR);
        displayableComponent.add(createWizardPanelWithSaveButtons(wizardPanel, wizardSaveButtonsPanel), CONDITION_WIZARD);

        // A null model means the script cannot be shown in the wizard; the wizard panel is then
        // left without a model and the editor card is shown.
        WizardModel wizardModel = getWizardModel(cleanScriptEssence, owner);

        if (wizardModel != null) {
            wizardPanel.setModel(wizardModel);
            if (defaultWizard) {
                showConditionWizard();
            }
        } else {
            showThinkScriptEditor();
        }
    }

    /**
     * Save strip on top and the wizard filling the rest, the same arrangement the editor card gets
     * from its builder.
     */
    private static JPanel createWizardPanelWithSaveButtons(WizardPanel mainWizardPanel, JPanel saveButtonsPanel) {
        JPanel wizardPanelWithSaveButtons = new JPanel(new BorderLayout());
        wizardPanelWithSaveButtons.add(saveButtonsPanel, BorderLayout.NORTH);
        wizardPanelWithSaveButtons.add(mainWizardPanel, BorderLayout.CENTER);
        return wizardPanelWithSaveButtons;
    }

    /**
     * Height is 2.1 font units turned into pixels by the current converter, so the strip grows
     * with the font size; the preferred width is kept. Runs at construction and on every
     * updateLaf.
     */
    private static void updateSaveButtonsPanelLaf(SaveButtonsPanel panel, ThinkScriptLafOwner lafOwner) {
        float panelHeightX = 2.1f;
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();
        int height = fontSizeConverter.convertFontSizeToPixels(panelHeightX);
        panel.setPreferredSize(new Dimension(panel.getPreferredSize().width, height));
        panel.setBackground(lafOwner.getThinkScriptLaf().getChangesHistoryPanelColor());
    }

    /**
     * A null listener marks the currently active mode. Buttons are added editor first, wizard
     * second, and setWizardEnabledAction depends on that order through getComponent(1); the flow
     * is right aligned with a 5 pixel vertical gap.
     */
    private static JPanel
    createSelectorPanel(ActionListener thinkScriptEditorAL, ActionListener conditionWizardAL,
                        boolean tsEditorBtnEnabled, boolean conditionWizardBtnEnabled) {
        AbstractButton thinkScriptEditor = createModeSelectorButton(thinkScriptEditorAL,
                tsEditorBtnEnabled, THINK_SCRIPT_EDITOR);

        AbstractButton conditionWizard = createModeSelectorButton(conditionWizardAL,
                conditionWizardBtnEnabled, CONDITION_WIZARD);

        JPanel editorPanelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        editorPanelButton.add(thinkScriptEditor);
        editorPanelButton.add(conditionWizard);

        return editorPanelButton;
    }

    private static AbstractButton createModeSelectorButton(ActionListener switchToModeAL, boolean modeBtnEnabled,
                                                           String modeName) {
        AbstractButton targetMode;
        if (switchToModeAL == null) {
            targetMode = new JToggleButton(modeName);
            targetMode.getModel().setArmed(true);
            targetMode.getModel().setPressed(true);
            // Every state change re-arms and re-presses the toggle, so clicking it cannot release
            // it and it keeps showing the active mode.
            targetMode.addChangeListener(e -> {
                targetMode.getModel().setArmed(true);
                targetMode.getModel().setPressed(true);
            });
        } else {
            targetMode = new JButton(modeName);
            // The enabled flag applies only to this JButton branch; the toggle branch ignores it.
            targetMode.setEnabled(modeBtnEnabled);
            targetMode.addActionListener(switchToModeAL);
        }
        return targetMode;
    }

    @Override
    protected void showThinkScriptEditor() {
        cards.show(displayableComponent, THINK_SCRIPT_EDITOR);
    }

    /**
     * Opening the wizard counts as an unsaved change even with no edit, so the tab title gains a
     * star and the listener is told, but the Save buttons keep their current state.
     */
    @Override
    protected void showConditionWizard() {
        cards.show(displayableComponent, CONDITION_WIZARD);
        containsUnsavedChanges = true;
        editorListener.onEditedScriptChanged(this);
    }

    /**
     * Index 1 is the wizard button of the current-mode selector, so this enables or disables
     * switching to the wizard.
     */
    @Override
    protected void setWizardEnabledAction(boolean enabled) {
        selectors.get(THINK_SCRIPT_EDITOR).getComponent(1).setEnabled(enabled);
    }

    @Override
    public String getScriptName() {
        return scriptCode.getCurrentName();
    }

    /**
     * A script named MyStudy with unsaved changes gets the title MyStudy*.
     */
    @Override
    public String getTabTitle() {
        return isCurrentScriptStateSaved() ? scriptCode.getCurrentName() : scriptCode.getCurrentName() + "*";
    }

    @Override
    public String getScriptId() {
        return scriptCode.getId();
    }

    /**
     * Unlike the Save button, this sends no click report and changes no state; the baseline moves
     * only when onSaveChanges is called.
     */
    @Override
    public void save() {
        saveAction.accept(getScriptName(), editorPanel.getScriptBody());
    }

    /**
     * The saved editor body becomes the new baseline and the new body of scriptCode, then the
     * listener is told so it can refresh the tab.
     */
    @Override
    public void onSaveChanges() {
        containsUnsavedChanges = false;
        savedBody = editorPanel.getScriptBody();
        scriptCode = scriptCode.withNewBody(savedBody);
        editorListener.onSaveChanges(this);
    }

    @Override
    public boolean isEditable() {
        return editorPanel.isEditable();
    }

    @Override
    public ScriptCode getScriptCode() {
        return scriptCode;
    }

    /**
     * Combines the stored names and script type with the live editor body; scriptCode itself is
     * left as it is.
     */
    @Override
    public ScriptCode getCurrentStateScriptCode() {
        return new ScriptCode(
                scriptCode.getCurrentName(),
                new ScriptEssence(
                        scriptCode.getEssence().getName(),
                        editorPanel.getScriptBody(),
                        scriptCode.getEssence().takeScriptType()));
    }

    @Override
    public void onCloseTab() {
        close();
    }

    /**
     * The name is always adopted and the baseline always moves to the new body, but the editor
     * text is replaced only when there were no unsaved changes or it already equals the new body.
     * Example: the user edited the text and the new body differs, so the editor keeps the user's
     * text and later edits are compared with the new body.
     */
    @Override
    public void updateScriptCode(ScriptCode newScriptCode) {
        scriptCode = scriptCode.withNewName(newScriptCode.getCurrentName());
        String newScriptBody = newScriptCode.getEssence().getBody();
        savedBody = newScriptBody;
        if (isCurrentScriptStateSaved() || newScriptBody.equals(editorPanel.getScriptBody())) {
            containsUnsavedChanges = false;
            scriptCode = scriptCode.withNewBody(newScriptBody);
            editorPanel.setScriptBody(newScriptBody);
        }
    }

    @Override
    public boolean isCurrentScriptStateSaved() {
        return !containsUnsavedChanges;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Restyles both save strips and the editor; the owner's getLafOwner returns the new value from
     * now on.
     */
    @Override
    public void updateLaf(ThinkScriptLafOwner lafOwner) {
        this.lafOwner = lafOwner;
        updateSaveButtonsPanelLaf(editorNorthPanel, lafOwner);
        updateSaveButtonsPanelLaf(wizardSaveButtonsPanel, lafOwner);
        editorPanel.updateLaf();
    }

    /**
     * Adapter through which the editor and wizard panels reach settings, the window, look and
     * feel, predefined studies and compilation.
     */
    private EditScriptOwner createEditScriptOwner(
            ScriptEditorConfigurationProvider editorConfigurationProvider,
            Supplier<EditorSettings> defaultEditorSettingsSupplier) {
        return new EditScriptOwner() {

            // Defaults go both to the provider, which stores them, and to the editor, which shows
            // them.
            @Override
            public void resetEditorSettingsToDefault() {
                ScriptEditorConfigurationProvider provider = getScriptEditorConfigurationProvider();
                EditorSettings defaultSettings = defaultEditorSettingsSupplier.get();
                provider.assignEditorSettings(defaultSettings);
                editorPanel.applySettings(defaultSettings);
            }

            @Override
            public Window getWindow() {
                // SwingUtilities returns null here while parentComponent is not inside a window.
                return SwingUtilities.getWindowAncestor(parentComponent);
            }

            @NotNull
            @Override
            public String getThinkscriptReferenceUrl() {
                return editorConfigurationProvider.takeScriptEditorConfiguration().getThinkscriptReferenceUrl();
            }

            @Override
            public ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider() {
                return editorConfigurationProvider;
            }

            @Override
            public ThinkScriptLafOwner getLafOwner() {
                return lafOwner;
            }

            @NotNull
            @Override
            public ScriptSource getScriptSource() {
                return NoScriptSource.INSTANCE;
            }

            // Built on each call from the all-studies group of the predefined groups.
            @Override
            public ScriptCollection getPredefinedScriptsCollection() {
                return new ScriptCollectionImpl(
                        getPredefinedScripts().getGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME));
            }

            @Override
            public StudiesGroups getPredefinedScripts() {
                return StudiesMenu.INSPECTOR_STUDIES_GROUPS;
            }

            // Chosen from the current script essence, so a rename or new body is reflected on the
            // next call.
            @Override
            public LanguageStrategy getLanguageStrategy() {
                return ScriptHelper.getLanguageStrategy(scriptCode.getEssence(),
                        ThinkScriptIDEComponent.STUDY_LANGUAGE,
                        ThinkScriptIDEComponent.STRATEGY_LANGUAGE);
            }

            // Two steps: the essence is turned into a generation result, which is then compiled;
            // the result may be null.
            @Nullable
            @Override
            public ScriptPublicApi compile(ScriptEssence essence) {
                GenerationResult generationResult = ScriptHelper.compileEssence(essence);
                return ThinkscriptCompiler.compile(generationResult);
            }

            // No wizard operator is filtered out in this panel.
            @Override
            public boolean isValidWizardOperator(WizardOperator operator) {
                return true;
            }
        };
    }

    /**
     * The base handling runs first. The flag is true only for an editable script whose body
     * differs from savedBody; typing a character and deleting it again makes them equal, so the
     * Save buttons are disabled and the star disappears. The listener is notified on every change.
     */
    private class IdeScriptEditorListener extends EditScriptBasePanel<JPanel, EditorPanelIde>.BaseScriptEditorListener {
        @Override
        public void onScriptChange() {
            super.onScriptChange();
            containsUnsavedChanges = isEditable() && !editorPanel.getScriptBody().equals(savedBody);
            if (containsUnsavedChanges) {
                editorNorthPanel.enableSaveButton();
                wizardSaveButtonsPanel.enableSaveButton();
            } else {
                editorNorthPanel.disableSaveButton();
                wizardSaveButtonsPanel.disableSaveButton();
            }
            editorListener.onEditedScriptChanged(EditScriptIdePanel.this);
        }
    }

    /**
     * Lays out a script type label, glue, a separator, Save as new and Save in a shrinkable row;
     * when space runs short the layout manager uses each item's logic and priority to hide or
     * collapse items.
     */
    private static class SaveButtonsPanel extends JPanel {

        private static final float MIN_PRIORITY = 1;

        private static final float MAX_PRIORITY = 10;

        private final JButton saveButton;

        SaveButtonsPanel(EditScriptOwner owner, ScriptType scriptType,
                         ActionListener saveAsNewActionAL, ActionListener saveAL) {
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            // The shrinkable manager is set last, so it is the layout in effect.
            setLayout(new ShrinkableLayoutManager(new EvenlyWithSeparatorsLogic(), VerticalAlignment.FILL));

            // One pixel of empty space on the left edge only.
            Border border = owner.getLafOwner().getBorderFactory().createEmptyBorder(0, 1, 0, 0);
            setBorder(border);

            JLabel scriptTypeLabel = owner.getLafOwner().getComponentFactory().createKeyLabel();
            scriptTypeLabel.setText(EditorPanel.getScriptTypeLabelText(scriptType));
            // Priority 10 times 0.2 gives 2, below both buttons, and the hiding logic lets the
            // label vanish when the row is narrow.
            add(scriptTypeLabel, new ShrinkableConstraints(HidingShrinkableLogic.INSTANCE, MAX_PRIORITY * 0.2f));
            add(new JPanel(), new ShrinkableConstraints(GlueShrinkableLogic.INSTANCE, MIN_PRIORITY));
            add(owner.getLafOwner().getComponentFactory().createSegmentSeparator(),
                    new ShrinkableSeparatorConstraints(MIN_PRIORITY));
            // Post-decrement gives Save as new priority 10 and Save priority 9.
            float priority = MAX_PRIORITY;

            this.saveButton = owner.getLafOwner().getComponentFactory().createFlatButton();
            this.saveButton.setText(StringConstants.SAVE_BUTTON);
            this.saveButton.setIcon(owner.getLafOwner().getBaseIconsLookAndFeel().getSaveIcon());

            // Save starts disabled and is enabled only once IdeScriptEditorListener finds the body
            // differs from the baseline.
            disableSaveButton();
            JButton saveAsNewButton = owner.getLafOwner().getComponentFactory().createFlatButton();
            saveAsNewButton.setText(EditorPanel.SAVE_AS_NEW_SCRIPT);

            saveAsNewButton.addActionListener(saveAsNewActionAL);
            this.saveButton.addActionListener(saveAL);

            add(saveAsNewButton,
                    new ShrinkableConstraints(new CollapsibleButtonLogic(saveAsNewButton), priority--));
            // This separator is added without shrinkable constraints, unlike the first one.
            add(owner.getLafOwner().getComponentFactory().createSegmentSeparator());
            add(saveButton, new ShrinkableConstraints(new CollapsibleButtonLogic(this.saveButton), priority--));
            // Applied at construction so the strip has its height and color before any updateLaf
            // call.
            updateSaveButtonsPanelLaf(this, owner.getLafOwner());
        }

        void enableSaveButton() {
            saveButton.setEnabled(true);
        }

        void disableSaveButton() {
            saveButton.setEnabled(false);
        }

        JButton getSaveButton() {
            return saveButton;
        }
    }
}
