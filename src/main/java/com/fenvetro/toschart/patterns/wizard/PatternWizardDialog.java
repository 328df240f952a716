/*
 * Modal editor for a candlestick pattern that wraps a PatternWizardPanel with a footer of Save,
 * Cancel and help buttons. Save is enabled only while the pattern is not empty and the owner
 * accepts the current name, so it is rechecked on every name edit and every pattern model event.
 * Saving passes the panel's name and script to the owner's trySave, and the dialog closes only
 * when the result is OK. Closing through Escape or the window's close button asks about unsaved
 * changes first. Every path that disposes the dialog first writes the editor size and panel
 * settings back through the owner's configuration provider.
 */
package com.fenvetro.toschart.patterns.wizard;

import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.toschart.DialogUtils;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlestickPattern;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Serves as the action listener for both footer buttons and as the listener for the edited
 * pattern's model events.
 */
public class PatternWizardDialog extends JDialog implements ActionListener, ModelListener<CandlestickPattern.PatternEvent> {
    public static final String TITLE = LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardDialog.Title", "Candlestick Pattern Editor");
    static final String UNSAVED_CHANGES_MESSAGE = LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardDialog.UnsavedChangesMessage", "Do you want to save the changes?");
    static final String UNSAVED_CHANGES_TITLE = LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardDialog.UnsavedChangesTitle", "End editing");
    static final String BAD_NAME_ERROR_MESSAGE = LocalizerHook.getString_u("toschart.patterns.wizard.PatternWizardDialog.BadNameErrorMessage", "Pattern name is wrong. Pattern can't be saved.");

    private final PatternWizardPanel wizardPanel;
    private final CandlestickPattern pattern;
    private final JButton saveButton;
    private final JButton cancel;

    private final PatternWizardOwner wizardOwner;
    /**
     * Updated by the panel's name callback, so updateSaveButtonEnabled can validate the name
     * without reading the panel.
     */
    private String currentName;
    /**
     * Set only by pattern model events and never cleared, so renaming alone does not lead to the
     * unsaved-changes prompt.
     */
    private boolean patternChanged;

    /**
     * Manages Pattern editor dialog
     *
     * @param startName key field. Name to store pattern. Allows edit
     */
    public static PatternWizardDialog createWizardNewPattern(String startName, PatternWizardOwner patternWizardOwner) {
        return new PatternWizardDialog(patternWizardOwner, startName, new CandlestickPattern());
    }

    /**
     * Manages Pattern editor dialog
     *
     * @param startName key field. Name to store pattern. Allows edit
     */
    public static PatternWizardDialog createWizardEditPattern(String startName, PatternWizardOwner patternWizardOwner, CandlestickPattern pattern) {
        return new PatternWizardDialog(patternWizardOwner, startName, pattern);
    }

    private PatternWizardDialog(PatternWizardOwner wizardOwner, String startName, CandlestickPattern pattern) {
        // With APPLICATION_MODAL, showing the dialog blocks input to the application's other
        // windows until it is disposed.
        super(wizardOwner.getParentWindow(), TITLE, Dialog.ModalityType.APPLICATION_MODAL);
        this.wizardOwner = wizardOwner;
        ScriptEditorConfigurationProvider scriptEditorConfigProvider = wizardOwner.getScriptEditorConfigurationProvider();

        setLayout(new BorderLayout());
        // The default close action is disabled, so the close button goes through onClosing via the
        // listener below, where the user can cancel.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.currentName = startName;

        PatternWizardLafOwner patternWizardLafOwner = wizardOwner.getLafOwner();
        saveButton = patternWizardLafOwner.getComponentFactory().createPrimaryActionButton();
        saveButton.setText(StringConstants.SAVE_BUTTON);
        saveButton.addActionListener(this);

        this.pattern = pattern;
        wizardPanel = new PatternWizardPanel(patternWizardLafOwner, startName, pattern, this, scriptEditorConfigProvider, this::onNameChange,
                wizardOwner.getUserScriptNames(), wizardOwner.getSharingService());
        // The listener is registered after the panel is built, so any events fired during
        // construction do not mark the pattern as changed.
        pattern.addModelListener(this);

        // This call needs saveButton, pattern, wizardOwner and currentName to be assigned already;
        // cancel is not used here.
        updateSaveButtonEnabled();

        cancel = new JButton(StringConstants.CANCEL_BUTTON);
        cancel.addActionListener(this);

        add(wizardPanel, BorderLayout.CENTER);
        add(createFooterPanel(patternWizardLafOwner, wizardOwner.getThinkscriptReferenceUrl()), BorderLayout.SOUTH);

        // Escape and the window's close button both go through onClosing, so both get the same
        // unsaved-changes check.
        DialogUtils.setUpEscapeKeyListener(this, this::onClosing);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onClosing();
            }
        });

        EditorSettings editorSettings = scriptEditorConfigProvider.takeEditorSettings();
        // This sets the content pane's preferred size before pack, so pack sizes the dialog from
        // the saved dimensions.
        applySettings(editorSettings);
        pack();
        setLocationRelativeTo(getParent());
        // The panel's own settings are applied on a later event-queue pass, after pack and
        // positioning have finished.
        SwingUtilities.invokeLater(() -> wizardPanel.applySettings(editorSettings));
    }

    private void onNameChange(String newName) {
        this.currentName = newName;
        updateSaveButtonEnabled();
    }

    private Component createFooterPanel(PatternWizardLafOwner patternWizardLafOwner, String referenceRootUrl) {
        return patternWizardLafOwner.getDialogComponentFactory()
                .createDialogFooterBuilder()
                .withPrimaryButton(saveButton)
                .withRightButtons(cancel)
                .withHelpButton(createHelpButton(patternWizardLafOwner, referenceRootUrl))
                .build();
    }

    @Override
    public void onModelChange(CandlestickPattern.PatternEvent event) {
        patternChanged = true;
        updateSaveButtonEnabled();
    }

    private void updateSaveButtonEnabled() {
        // An empty pattern keeps Save disabled for any name, and a non-empty pattern needs
        // isPatternNameOk to return true.
        saveButton.setEnabled(!pattern.isEmpty() && wizardOwner.isPatternNameOk(currentName));
    }

    /**
     * When some changes were done displays confirmation dialog on close
     */
    private void onClosing() {
        // A pattern that was edited and then made empty closes without the prompt, and its edits
        // are discarded.
        if (patternChanged && !pattern.isEmpty()) {
            int saveChanges = Dialogs.showConfirm(this, UNSAVED_CHANGES_MESSAGE, UNSAVED_CHANGES_TITLE, JOptionPane.YES_NO_CANCEL_OPTION);
            switch (saveChanges) {
                case JOptionPane.YES_OPTION:
                    saveAndClose();
                    break;
                case JOptionPane.NO_OPTION:
                    closeDialog();
                    break;
                // Choosing Cancel or dismissing the confirmation leaves the dialog open with its
                // edits intact.
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    break;
                default:
                    // A YES_NO_CANCEL confirmation is expected to return only the four values
                    // handled above.
                    throw new AssertionError();
            }
        } else {
            closeDialog();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == saveButton) {
            saveAndClose();
        } else if (e.getSource() == cancel) {
            closeDialog();
        }
    }

    private void saveAndClose() {
        String name = wizardPanel.getPatternName();
        String thinkScript = wizardPanel.getThinkScript();
        SaveResult result = wizardOwner.trySave(name, thinkScript);
        switch (result) {
            case OK:
                closeDialog();
                break;
            // The dialog stays open with its content, so the user can change the name and save
            // again.
            case BAD_NAME:
                Dialogs.showError(this, BAD_NAME_ERROR_MESSAGE);
                break;
            default:
                throw new IllegalStateException("Unhandled value " + result);
        }
    }

    /**
     * Used by Cancel, by answering No, and by a successful save, so the editor size and settings
     * are saved on every close.
     */
    private void closeDialog() {
        saveSettings();
        dispose();
    }

    private void applySettings(EditorSettings editorSettings) {
        int savedWidth = editorSettings.getPatternEditorWidth();
        int savedHeight = editorSettings.getPatternEditorHeight();
        // Non-positive saved values fall back to defaults; for example, a saved width of 0 and
        // height of 600 give 1000 by 600.
        getContentPane().setPreferredSize(new Dimension(savedWidth <= 0 ? 1000 : savedWidth, savedHeight <= 0 ? 800 : savedHeight));
    }

    private void saveSettings() {
        // The current content pane size is used, so a resize by the user is saved in the same
        // fields that applySettings reads.
        Dimension size = getContentPane().getSize();
        // Settings are read again from the provider instead of reusing the copy taken in the
        // constructor.
        EditorSettings settings = wizardOwner.getScriptEditorConfigurationProvider().takeEditorSettings();
        settings = EditorSettings.applyPatternEditorSize(settings, size.width, size.height);
        // The panel adds its own state to the settings that already carry the new size, and the
        // combined result is assigned back.
        settings = wizardPanel.saveSettings(settings);
        wizardOwner.getScriptEditorConfigurationProvider().assignEditorSettings(settings);
    }

    private static JButton createHelpButton(PatternWizardLafOwner lafOwner, String referenceRootUrl) {
        JButton helpButton = lafOwner.getComponentFactory().createIconButton(lafOwner.getBaseIconsLookAndFeel().getHelpIcon());
        helpButton.setToolTipText(StringConstants.HELP_BUTTON);
        // The help URL is built from the reference root at click time and opened in the browser.
        helpButton.addActionListener(e -> browseCandlestickPatternEditorHelp(referenceRootUrl));
        return helpButton;
    }

    private static void browseCandlestickPatternEditorHelp(String referenceRootUrl) {
        Browser.openURL(WebReferenceHintUtilities.composeCandlestickPatternEditorUrl(referenceRootUrl));
    }

    /**
     * The possible outcomes of trySave; saveAndClose throws for any constant it does not handle.
     */
    public enum SaveResult {
        OK,
        BAD_NAME
    }
}
