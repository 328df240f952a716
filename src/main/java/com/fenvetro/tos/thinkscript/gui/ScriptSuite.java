/*
 * Abstract editor pane that adds font styles from the stored editor settings, an editor popup, an
 * options button and a reformat button. The auto-complete check box starts from the settings,
 * switches the popup's delayed auto-complete, and writes its state back to the provider on each
 * toggle. Both controls are disabled when the editor is not editable. KeyWords holds a sorted,
 * read-only keyword set built when that class loads.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.gui.help.KeywordPanel;
import com.fenvetro.tos.thinkscript.runtime.ServerStudyHolder;
import com.fenvetro.tos.thinkscript.script.CodeFormatter;

import java.awt.Point;
import java.awt.Window;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;

public abstract class ScriptSuite extends ScriptTextPane {

    private static final String REFORMAT_CODE = LocalizerHook.getString_u("toschart.thinkscript.gui.ScriptSuite.ReformatCode", "Reformat code");
    public final ClipboardPopupMenu actionMenu = new ClipboardPopupMenu(this);
    protected final EditorPopup popup;
    private final ScriptEditorOptionsButton optionsButton;

    private final Window parent;
    private final JButton reformat;
    private final ScriptEditorConfigurationProvider configProvider;

    protected ScriptSuite(LanguageStrategy strategy, Window owner, final ScriptEditorConfigurationProvider configProvider, boolean editable, Set<String> userDefinedStudies, ThinkScriptLafOwner lafOwner) {
        super(lafOwner.getThinkScriptLaf(), strategy.getFunctionProvider());
        parent = owner;
        this.configProvider = configProvider;
        // Settings are read once here, for the font family, font size and initial auto-complete
        // state.
        EditorSettings settings = configProvider.takeEditorSettings();
        styles = new Styles(lafOwner.getThinkScriptLaf(), settings.getFontFamily(),
                settings.getFontSize());

        applyStylesToPane();
        popup = new EditorPopup(this, editable, userDefinedStudies, lafOwner, strategy.getFunctionProvider());

        optionsButton = new ScriptEditorOptionsButton();
        // No action event is fired here, because the popup is set directly just below, before the
        // toggle listener is registered.
        optionsButton.applySettings(settings, false);
        final JCheckBoxMenuItem autocomplete = optionsButton.getAutocomplete();
        setAutocompleteEnabled(autocomplete.isSelected());
        autocomplete.setEnabled(editable);
        // Each toggle updates the popup and stores rebuilt settings in the provider, so later
        // takeEditorSettings calls see the new state.
        autocomplete.addActionListener(e -> {
            setAutocompleteEnabled(autocomplete.isSelected());
            updateEditorSettings(configProvider, autocomplete);
        });

        reformat = new JButton(REFORMAT_CODE);
        reformat.setEnabled(editable);
        reformat.addActionListener(e -> reformat(strategy));
    }

    public void showHelp(final Point point) {
        popup.showHelp(point);
    }

    private static void updateEditorSettings(ScriptEditorConfigurationProvider configProvider, JCheckBoxMenuItem autoComplete) {
        EditorSettings settings = configProvider.takeEditorSettings();
        configProvider.assignEditorSettings(EditorSettings.applyBaseSettings(settings, false, autoComplete.isSelected()));
    }

    public JButton getReformatButton() {
        return reformat;
    }

    public ScriptEditorOptionsButton getOptionsButton() {
        return optionsButton;
    }

    public ScriptUndo getUndoButton() {
        return undoButton;
    }

    public void setAutocompleteEnabled(boolean autocompleteEnabled) {
        popup.setAutocompleteOnDelay(autocompleteEnabled);
    }

    public void closeAllPopups() {
        popup.closeAllPopups();
    }

    protected void reformat(LanguageStrategy languageStrategy) {
        String text = getText();
        String formatted = CodeFormatter.format(languageStrategy, text, ServerStudyHolder.getInstance());
        // Text is set only when formatting changed it, so already formatted code is left
        // untouched.
        if (!formatted.equals(getText())) {
            setText(formatted, 0);
        }
    }

    public Window getParent() {
        return parent;
    }

    public ScriptEditorConfiguration getScriptEditorConfiguration() {
        return configProvider.takeScriptEditorConfiguration();
    }

    public static class KeyWords {
        /**
         * Public and reassignable; createAllKeyWords replaces it with a new unmodifiable set.
         */
        public static Set<String> allKeyWords;

        static {
            createAllKeyWords();
        }

        @SuppressWarnings("UnusedDeclaration")
        private KeyWords() {}

        public static Set<String> getAllKeyWords() {
            return allKeyWords;
        }

        public static void createAllKeyWords() {
            // TreeSet sorts the words and drops duplicates, so a lowercased type name already in
            // the keyword set appears once.
            Set<String> words = new TreeSet<>(KeywordPanel.getKeywordSet());
            for (FundamentalType t : FundamentalType.PRICE_BASE)
                words.add(t.name().toLowerCase());
            words.add(FundamentalType.IMP_VOLATILITY.name().toLowerCase());
            words.add(FundamentalType.OPEN_INTEREST.name().toLowerCase());
            // Wrapped as unmodifiable, so callers of getAllKeyWords get a read-only view.
            allKeyWords = Collections.unmodifiableSet(words);
        }
    }
}
