/*
 * Runs a modal editor for a thinkscript script: the constructor strips technical annotations from
 * the body, builds the editor panel, name field and footer buttons, and registers itself as the
 * panel's editor listener. The callbacks onScriptChange, onCompilationFinished and onError
 * maintain the validScript, scriptChanged and compilingInProgress flags, and
 * updateButtonsEnablement combines them with the name check to enable OK, Apply and Share. Every
 * save path goes through saveEditingResults, which checks the name and OK state before writing to
 * UserScriptsStorage. Closing paths end in stopAndDispose, which persists the editor size first;
 * showEditorDialog is the entry point that gathers the storages from the chart context.
 */
package com.fenvetro.toschart.script.gui;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.data.NoScriptSource;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ProhibitedContentException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptIsTooLongException;
import com.fenvetro.tos.thinkscript.gui.EditScriptDialogPanel;
import com.fenvetro.tos.thinkscript.gui.EditScriptOwner;
import com.fenvetro.tos.thinkscript.gui.EditorPanel;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorListener;
import com.fenvetro.tos.thinkscript.gui.ScriptRevisionsProvider;
import com.fenvetro.tos.thinkscript.gui.ScriptVersionChangeListener;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLafOwner;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardOperator;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptCollectionImpl;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameUtils;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.tos.thinkscript.util.PatternWizardUtils;
import com.fenvetro.tos.thinkscript.util.ThinkScriptUiUtils;
import com.fenvetro.toschart.DialogUtils;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ConfigurationProviderWrapper;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.ScriptConfigurationProvider;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.PredefinedScriptsStorage;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.ScriptStorageUtils;
import com.fenvetro.toschart.script.StrategyLanguage;
import com.fenvetro.toschart.script.StudyLanguage;
import com.fenvetro.toschart.script.ThinkscriptCompiler;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.menu.ShareScriptAction;
import com.fenvetro.toschart.widgets.DialogFooterBuilder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog for editing scripts.
 */
public class EditScriptDialog extends JDialog implements ScriptEditorListener, EditScriptOwner {

    /**
     * Passed with STRATEGY_LANGUAGE to ScriptHelper.getLanguageStrategy, which picks one of the
     * two for the current essence.
     */
    public static final StudyLanguage STUDY_LANGUAGE = new StudyLanguage();
    public static final StrategyLanguage STRATEGY_LANGUAGE = new StrategyLanguage();
    /**
     * The %s receives the text of the name field; setTitle uses this format only for new scripts.
     */
    private static final String NEW_SCRIPT_TITLE = LocalizerHook.getString_u(
            "toschart.script.gui.EditScriptDialog.NewScriptTitle", "New script: %s");
    /**
     * Shown by saveEditingResults whenever it is asked to save while the OK button is disabled.
     */
    private static final String TOO_LONG_SCRIPT_ERROR_MESSAGE = LocalizerHook.getString_u(
            "toschart.script.gui.EditScriptDialog.TooLongScriptError",
            "Compiler has unexpected error or script is too long. It can't be saved.");
    private static final String WRONG_SCRIPT_NAME_ERROR_MESSAGE = LocalizerHook.getString_u(
            "toschart.script.gui.EditScriptDialog.WrongScriptNameErrorMessage",
            "Script name is wrong. Script can't be saved.");
    private static final String SAVE_CHANGES_CONFIRMATION = LocalizerHook.getString_u(
            "toschart.script.gui.EditScriptDialog.SaveChangesConfirmation", "Do you want to save the changes?");
    private static final String END_EDITING_TITLE = LocalizerHook.getString_u(
            "toschart.script.gui.EditScriptDialog.EndEditingTitle", "End editing");
    private static final String STUDY_NAME_PLACEHOLDER = LocalizerHook.getString_u(
            "toschart.script.gui.EditScriptDialog.StudyNamePlaceholder", "Study name");
    /**
     * Formatted with the prohibited annotation by the extra validator registered in the
     * constructor.
     */
    private static final String ANNOTATION_NOT_ALLOWED_ERROR_MESSAGE = LocalizerHook.getString_u(
            "toschart.script.gui.EditScriptDialog.AnnotationNotAllowedErrorMessage",
            "Only predefined script can have \"%s\"");
    private static final String CODEGEN_MARKER_NOT_ALLOWED_MESSAGE = LocalizerHook.getString_u(
            "toschart.script.gui.EditScriptDialog.CodegenMarkerNotAllowedMessage",
            "Only automatically generated scripts can have \"%s\"");

    private final JButton okButton;
    private final JButton apply;
    private final JButton shareButton;
    private final JTextField scriptName;
    private final EditScriptDialogPanel panel;
    private final boolean isNew;
    private final Chart chart;
    private final UserScriptsStorage userScriptsStorage;
    private final AllScriptsReadonlyStorage allScriptsStorage;
    private final boolean isUserDefined;
    /**
     * True only after a compilation finished without errors; onScriptChange and onError reset it
     * to false.
     */
    private boolean validScript;
    /**
     * Set by body edits and by name field edits, cleared after a save; it decides whether Apply is
     * enabled and whether OK saves or just closes.
     */
    private boolean scriptChanged;
    /**
     * False while the panel shows a revision other than the current one; Share and Apply then stay
     * disabled.
     */
    private boolean isCurrentScriptVersion = true;
    /**
     * True from onScriptChange until onCompilationFinished; the name field listener reads it to
     * decide whether OK may be enabled.
     */
    private boolean compilingInProgress;
    /**
     * Holds the script with technical annotations removed; Apply replaces it with the saved
     * essence.
     */
    private ScriptEssence essence;
    /**
     * The name the script had when opened or last applied; isScriptNameOk accepts this name
     * without the uniqueness check.
     */
    private String currentName;
    /**
     * Set when OK gains focus from a text field while disabled; onCompilationFinished(boolean)
     * consumes it to click OK once compilation succeeds.
     */
    private boolean needClickEmulation;
    private final ChartLookAndFeel laf;
    /**
     * Null for new scripts and when no revisions exist for the script's id; shrinkChangesHistory
     * checks for this.
     */
    @Nullable
    private final ScriptRevisionsProvider revisionsProvider;

    private EditScriptDialog(Window owner, UserScriptsStorage userScriptsStorage,
                             AllScriptsReadonlyStorage allScriptsStorage,
                             @Nullable ScriptRevisionsProvider revisionsProvider, String currentName,
                             boolean isNew, ScriptCode scriptCode, Chart chart) {
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        // The editor only ever sees the body without technical annotations, so they are not shown
        // or edited here.
        ScriptEssence scriptEssence = scriptCode.getEssence();
        this.essence = new ScriptEssence(scriptEssence.getName(),
                ThinkScriptUiUtils.removeTechnicalAnnotations(scriptEssence.getBody()),
                scriptEssence.takeScriptType());
        this.userScriptsStorage = userScriptsStorage;
        this.allScriptsStorage = allScriptsStorage;
        this.revisionsProvider = revisionsProvider;
        this.chart = chart;
        this.isNew = isNew;
        this.currentName = currentName;
        // A script counts as user-defined when no predefined script has its name; this controls
        // whether the name field is editable.
        this.isUserDefined = PredefinedScriptsStorage.INSTANCE.findByName(scriptEssence.getName()) == null;
        this.laf = chart.getContext().getLookAndFeel();
        this.shareButton = new JButton(StringConstants.SHARE_BUTTON, laf.getShareIcon());
        this.okButton = createOkButton(laf.getComponentFactory());
        this.apply = createApplyButton();
        this.scriptName = laf.getComponentFactory().createCustomTextField(STUDY_NAME_PLACEHOLDER);
        // The panel is built around the stripped essence and gets the save-as-new action used by
        // its revision view.
        this.panel = new EditScriptDialogPanel.Builder(this, essence, false)
                .withVersions(revisionsProvider, createSaveAsNewButtonAction())
                .build();

        panel.addScriptEditorListener(this);
        // Switching to an older revision disables Share and Apply, and OK too, because the new
        // state is passed as the OK flag.
        panel.addScriptVersionChangeListener(versionType -> {
            isCurrentScriptVersion = versionType == ScriptVersionChangeListener.ScriptVersionType.CURRENT;
            updateButtonsEnablement(isCurrentScriptVersion);
        });
        // Only user-defined scripts are checked; the first matching rule wins, so a body with both
        // "# @new" and "# @reference" reports just "# @new".
        panel.addExtraValidator(scriptDefinition -> {
            if (!ScriptHelper.isUserDefined(scriptDefinition)) {
                return ListScriptingException.emptyList();
            }

            String body = scriptDefinition.getBody();
            if (body.contains("# @new")) {
                String msg = String.format(ANNOTATION_NOT_ALLOWED_ERROR_MESSAGE, "# @new");
                ProhibitedContentException exception = new ProhibitedContentException(msg);
                return ListScriptingException.singletonList(exception);
            } else if (body.contains("# @reference")) {
                String msg = String.format(ANNOTATION_NOT_ALLOWED_ERROR_MESSAGE, "# @reference");
                ProhibitedContentException exception = new ProhibitedContentException(msg);
                return ListScriptingException.singletonList(exception);
            } else if (PatternWizardUtils.isUserCandlestick(body)) {
                String msg = String.format(CODEGEN_MARKER_NOT_ALLOWED_MESSAGE,
                        "# Generated with Candlestick Pattern Editor\n");
                ProhibitedContentException exception = new ProhibitedContentException(msg);
                return ListScriptingException.singletonList(exception);
            } else {
                 return ListScriptingException.emptyList();
            }
        });

        // Apply cannot take focus, so clicking it leaves focus where it was.
        apply.setFocusable(false);
        boolean editable = ScriptHelper.isUserDefined(essence);
        // A new script must be user-defined; a predefined essence passed with isNew is rejected at
        // once.
        if (isNew && !editable) {
            throw new IllegalArgumentException();
        }
        setTitle(isNew, currentName);
        setResizable(true);
        // The close box saves the size, then lets atClose decide whether to confirm; with
        // DO_NOTHING_ON_CLOSE the dialog stays open if the user cancels the prompt.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                savePreferredSize();
                atClose();
            }
        });

        // Escape asks about unsaved changes only for editable scripts; read-only ones simply
        // close.
        DialogUtils.setUpEscapeKeyListener(this, () -> {
            if (editable) {
                atClose();
            } else {
                stopAndDispose();
            }
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        // Putting southPanel to the content panel
        content.add(createSouthPanel(editable), BorderLayout.SOUTH);
        // Putting northPanel to the dialog
        content.add(createNorthPanel(), BorderLayout.NORTH);
        content.add(panel, BorderLayout.CENTER);

        // The stored size must be set as preferred size before pack, otherwise pack would use the
        // panel's natural size.
        setEditorDialogSize();
        pack();
        setLocationRelativeTo(getParent());
        panel.applySettings(getScriptEditorConfigurationProvider().takeEditorSettings());
    }

    /**
     * New scripts have no id with history, so they get no revisions provider; for existing scripts
     * an empty Optional also becomes null.
     */
    public static void showEditorDialog(ScriptCode scriptCode, Window owner, String currentName,
                                        boolean isNew, Chart chart) {
        ConfigurationProviderWrapper configurationProvider = chart.getContext().getConfigurationProvider();
        UserScriptsStorage scriptsStorage = configurationProvider.getUserScriptsStorage();
        AllScriptsReadonlyStorage allScriptsReadonlyStorage = configurationProvider.getAllScriptsReadonlyStorage();
        ScriptConfigurationProvider scriptProvider = configurationProvider.getScriptConfigurationProvider();
        ScriptRevisionsProvider revisionsProvider = isNew
                ? null
                : scriptProvider.getRevisionsProvider(scriptCode.getId()).orElse(null);
        EditScriptDialog dialog = new EditScriptDialog(owner, scriptsStorage, allScriptsReadonlyStorage,
                revisionsProvider, currentName, isNew, scriptCode, chart);
        Dialogs.showDialog(dialog);
    }

    /**
     * Stores the defaults first so that setEditorDialogSize reads them back, then applies them to
     * the panel and re-packs.
     */
    @Override
    public void resetEditorSettingsToDefault() {
        ScriptEditorConfigurationProvider provider = getScriptEditorConfigurationProvider();
        EditorSettings defaultSettings = EditorSettings.DEFAULT_EDITOR_SETTINGS;
        provider.assignEditorSettings(defaultSettings);
        setEditorDialogSize();
        panel.applySettings(defaultSettings);
        pack();
    }

    @Override
    public Window getWindow() {
        return this;
    }

    @Override
    public String getThinkscriptReferenceUrl() {
        return this.chart.getContext().getConfigurationProvider().getThinkscriptReferenceUrl();
    }

    @Override
    public ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider() {
        return this.chart.getContext().getConfigurationProvider().takeScriptEditorConfigurationProvider();
    }

    @Override
    public ThinkScriptLafOwner getLafOwner() {
        return this.chart.getContext().getLookAndFeel();
    }

    @NotNull
    @Override
    public ScriptSource getScriptSource() {
        return NoScriptSource.INSTANCE;
    }

    @Override
    public StudiesGroups getPredefinedScripts() {
        return StudiesMenu.INSPECTOR_STUDIES_GROUPS;
    }

    @Override
    public ScriptCollection getPredefinedScriptsCollection() {
        // Builds a fresh collection on each call from the all-studies group of the inspector menu.
        return new ScriptCollectionImpl(getPredefinedScripts().getGroup(StudiesGroups.ALL_STUDIES_GROUP_NAME));
    }

    @Override
    public LanguageStrategy getLanguageStrategy() {
        // Uses the current essence, which Apply replaces, so the strategy follows the last saved
        // script type.
        return ScriptHelper.getLanguageStrategy(essence, STUDY_LANGUAGE, STRATEGY_LANGUAGE);
    }

    @Override
    public ScriptPublicApi compile(ScriptEssence essence) {
        GenerationResult generationResult = ScriptHelper.compileEssence(essence);
        return ThinkscriptCompiler.compile(generationResult);
    }

    @Override
    public boolean isValidWizardOperator(WizardOperator operator) {
        // Every wizard operator is accepted in this dialog.
        return true;
    }

    /**
     * OK needs the caller's flag and a good name; Share also needs a valid script on the current
     * revision; Apply needs all of that plus an unsaved change. For example, right after a body
     * edit onScriptChange passes false, so OK stays off until compilation reports back. The
     * panel's complexity check runs on every call.
     */
    public void updateButtonsEnablement(boolean okEnabled) {
        boolean scriptNameOk = isScriptNameOk();
        shareButton.setEnabled(scriptNameOk && validScript && isCurrentScriptVersion);
        okButton.setEnabled(okEnabled && scriptNameOk);
        apply.setEnabled(scriptChanged && validScript && scriptNameOk && isCurrentScriptVersion);
        panel.checkComplexity();
    }

    @Override
    public void onCompilationFinished(IListScriptingException errors, FunctionCallStack callStack,
                                      WizardModel wizardModel) {
        // OK stays enabled if it already was, or becomes enabled when compilation succeeded; after
        // a body edit OK is off, so a failed compilation keeps it off.
        compilingInProgress = false;
        validScript = errors.isEmpty();
        updateButtonsEnablement(okButton.isEnabled() || validScript);
        onCompilationFinished(validScript);
    }

    @Override
    public void onError(Throwable e) {
        // A too-long script disables OK; any other error leaves OK enabled as far as the name
        // allows, but marks the script invalid.
        boolean applyCond = e instanceof ScriptIsTooLongException;
        validScript = false;
        updateButtonsEnablement(!applyCond);
    }

    @Override
    public void onScriptChange() {
        scriptChanged = true;
        compilingInProgress = true;
        validScript = false;
        updateButtonsEnablement(false);
    }

    private void atClose() {
        // Asks only when the panel has changes and they look unsaved or unsaveable: Apply enabled,
        // OK disabled, or compile errors. Yes saves and closes, unless saveEditingResults stops on
        // an error, which leaves the dialog open; No closes without saving; Cancel keeps the
        // dialog open.
        if (panel.isChanged() && (apply.isEnabled() || !okButton.isEnabled() || panel.hasCompilationErrors())) {
            int result = Dialogs.showConfirm(this, SAVE_CHANGES_CONFIRMATION, END_EDITING_TITLE,
                    JOptionPane.YES_NO_CANCEL_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                saveEditingResults(true);
            } else if (result == JOptionPane.NO_OPTION) {
                stopAndDispose();
            }
        } else {
            stopAndDispose();
        }
    }

    private void stopAndDispose() {
        savePreferredSize();
        dispose();
    }

    /**
     * Merges the panel's own settings into the stored editor settings and records the content
     * pane's current width and height.
     */
    private void savePreferredSize() {
        Dimension size = getContentPane().getSize();
        ScriptEditorConfigurationProvider provider = chart
                .getContext().getConfigurationProvider().takeScriptEditorConfigurationProvider();
        EditorSettings editorSettings = provider.takeEditorSettings();
        provider.assignEditorSettings(EditorSettings.applyEditorSize(
                panel.saveSettings(editorSettings), (int) size.getWidth(), (int) size.getHeight()));
    }

    /**
     * Checks run in order: a bad name or a disabled OK shows an error and keeps the dialog open;
     * for a script that is not user-defined the size is saved and the dialog closes with nothing
     * written.
     */
    private void saveEditingResults(boolean exit) {
        if (!isScriptNameOk()) {
            chart.showError(WRONG_SCRIPT_NAME_ERROR_MESSAGE);
            return;
        }

        if (!okButton.isEnabled()) {
            chart.showError(TOO_LONG_SCRIPT_ERROR_MESSAGE);
            return;
        }

        savePreferredSize();
        if (!ScriptHelper.isUserDefined(essence)) {
            stopAndDispose();
            return;
        }
        String newBody = panel.getScriptBody();
        ScriptCode code;
        // New scripts get a fresh id; Apply is never added for new scripts, so this branch only
        // runs on exit.
        if (isNew) {
            code = ScriptCode.generateNewId(getStudyName(), newBody, essence.takeScriptType());
            assert exit : "Existing script was tried to be assigned a new UUID";
        } else {
            // An existing script keeps the essence name while the name field text becomes the
            // code's current name.
            code = new ScriptCode(getStudyName(), new ScriptEssence(essence.getName(), newBody, essence.takeScriptType()));
        }
        userScriptsStorage.saveScript(code, false);
        ScriptEssence newEssence = code.getEssence();
        // After Apply, the saved essence and name become the baseline, so isScriptNameOk now
        // accepts the new name and later saves build on it.
        if (exit) {
            stopAndDispose();
        } else {
            essence = newEssence;
            currentName = code.getCurrentName();
        }
        scriptChanged = false;
    }

    private void setTitle(boolean isNew, String scriptName) {
        setTitle(isNew ? String.format(NEW_SCRIPT_TITLE, scriptName) : scriptName);
    }

    /**
     * An unchanged name is always accepted; any other must pass ScriptNameUtils, be unused among
     * all scripts, and not end in "UserVersion". For example, renaming "MyStudy" to
     * "MyStudyUserVersion" fails on the suffix even if that name is free.
     */
    private boolean isScriptNameOk() {
        String studyNameStr = getStudyName();
        if (studyNameStr.equals(currentName)) {
            return true;
        }
        boolean nameUsed = allScriptsStorage.containsName(studyNameStr);
        return ScriptNameUtils.isScriptNameOK(studyNameStr)
                && !nameUsed
                && !studyNameStr.endsWith("UserVersion");
    }

    private String getStudyName() {
        return scriptName.getText();
    }

    //===========
    //=== Layout
    //===========
    private JPanel createSouthPanel(boolean editable) {
        // Read-only scripts get only Cancel; new scripts get OK and Cancel; existing editable
        // scripts also get Apply.
        JButton cancel = createCancelButton();
        DialogFooterBuilder footerBuilder = laf.getDialogComponentFactory().createDialogFooterBuilder();
        if (editable) {
            footerBuilder = footerBuilder.withPrimaryButton(okButton);
            if (!isNew) {
                footerBuilder.withRightButtons(apply);
            }
        }
        footerBuilder = footerBuilder.withRightButtons(cancel);
        return footerBuilder.build();
    }

    //===========
    //=== Create buttons
    //===========

    private JButton createOkButton(ComponentFactory componentFactory) {
        final JButton okButton = componentFactory.createPrimaryActionButton(StringConstants.OK_BUTTON);
        // If OK takes focus while disabled, coming from a text field, the click is postponed until
        // compilation succeeds.
        okButton.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (okButton.isEnabled()) {
                    return;
                }
                if (e.getOppositeComponent() instanceof JTextField) {
                    needClickEmulation = true;
                }
            }
        });
        // Unchanged existing scripts are not saved again; only the revision history is trimmed
        // before closing.
        okButton.addActionListener(ignored -> {
            if (scriptChanged || isNew) {
                saveEditingResults(true);
            } else {
                shrinkChangesHistory();
                stopAndDispose();
            }
        });
        return okButton;
    }

    private JButton createCancelButton() {
        JButton cancel = new JButton(StringConstants.CANCEL_BUTTON);
        // Closes without saving, after trimming the revision history.
        cancel.addActionListener(ignored -> {
            shrinkChangesHistory();
            stopAndDispose();
        });
        return cancel;
    }

    /**
     * Trims stored revisions to their limit; new scripts have no provider, so nothing happens for
     * them.
     */
    private void shrinkChangesHistory() {
        if (revisionsProvider != null) {
            revisionsProvider.removeRevisionsExceedingLimit();
        }
    }

    private JButton createApplyButton() {
        final JButton apply = new JButton(StringConstants.APPLY_BUTTON);
        // Saves without closing, then disables Apply until the next change.
        apply.addActionListener(ignored -> {
            saveEditingResults(false);
            apply.setEnabled(false);
        });
        return apply;
    }

    private JPanel createNorthPanel() {
        // Each name edit marks the script changed and retitles the dialog; OK may be enabled
        // unless it is off and a compilation is still running. For example, typing during
        // compilation with OK off keeps OK off.
        scriptName.setText(currentName);
        scriptName.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                scriptChanged = true;
                setTitle(isNew, getStudyName());
                updateButtonsEnablement(okButton.isEnabled() || !compilingInProgress);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                insertUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                insertUpdate(e);
            }
        });

        // Predefined scripts keep their name fixed.
        scriptName.setEditable(isUserDefined);
        JPanel topPanel = new JPanel(new BorderLayout(6, 6));
        // The current name is excluded from the user script names so validation does not flag the
        // script's own name.
        Collection<String> userScriptNames = ScriptStorageUtils.getUserScriptNames(
                chart.getContext().getConfigurationProvider().getUserScriptsStorage(), currentName);
        ScriptNameUtils.setUpScriptNameValidation(scriptName, laf, userScriptNames);
        topPanel.add(scriptName);
        boolean editable = ScriptHelper.isUserDefined(essence);
        ChartSharingService sharingService = chart.getContext().getConfigurationProvider().getSharingService();
        // Shares the current field name and editor body, not the last saved version; the button is
        // added only for user-defined scripts with sharing enabled.
        if (editable && sharingService.isSharingEnabled()) {
            shareButton.addActionListener(event -> {
                ScriptEssence newEssence = new ScriptEssence(getStudyName(), panel.getScriptBody(),
                        essence.takeScriptType());
                ShareScriptAction shareScriptAction = new ShareScriptAction(sharingService, newEssence);
                shareScriptAction.actionPerformed(event);
            });
            topPanel.add(shareButton, BorderLayout.LINE_END);
        }
        topPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
        return topPanel;
    }

    private void setEditorDialogSize() {
        EditorSettings editorSettings =
                chart.getContext().getConfigurationProvider().takeScriptEditorConfigurationProvider().takeEditorSettings();
        int height = editorSettings.getEditorHeight();
        int width = editorSettings.getEditorWidth();
        // A stored size of zero falls back to 1000 by 400.
        int correctHeight = height == 0 ? 400 : height;
        int correctWidth = width == 0 ? 1000 : width;
        getContentPane().setPreferredSize(new Dimension(correctWidth, correctHeight));
    }

    /**
     * Saves the given body as a separate script with a new id; the suggested name comes from
     * findNewName, a null result means the dialog was cancelled, and this editor keeps its own
     * essence and name.
     */
    private Consumer<String> createSaveAsNewButtonAction() {
        return scriptBody -> {
            Set<String> userScriptNames = ScriptStorageUtils.getUserScriptNames(
                    chart.getContext().getConfigurationProvider().getUserScriptsStorage());
            String defaultName = allScriptsStorage.findNewName(currentName);
            String newName = ScriptNameDialog.showDialog(this, userScriptNames, defaultName,
                    EditorPanel.SAVE_AS_NEW_SCRIPT, StringConstants.SAVE_BUTTON, laf);
            if (newName != null) {
                userScriptsStorage.saveScript(ScriptCode.generateNewId(newName, scriptBody, essence.takeScriptType()), false);
            }
        };
    }

    /**
     * Called when compilation of the edited script has just finished.
     * @param success indicates whether the compilation was successful
     */
    public void onCompilationFinished(boolean success) {
        // The flag is cleared on every compilation, so a postponed click applies only to the next
        // result, and only if it succeeds with OK enabled.
        final boolean needed = needClickEmulation;
        needClickEmulation = false;
        if (needed && success && okButton.isEnabled()) {
            okButton.doClick();
        }
    }
}
