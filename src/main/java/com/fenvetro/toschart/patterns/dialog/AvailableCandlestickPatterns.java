/*
 * Builds a Swing panel that lists predefined and user-defined candlestick patterns by category,
 * plus an all-patterns category. It lets the user add selected patterns through a callback, create
 * patterns in a wizard, and view, edit, duplicate, share or delete them. The constructor registers
 * listeners on user script storage and on chart indicator replacement, and keeps their Closeable
 * handles; the owner must call onDispose to release them. Storage events keep the list in sync and
 * rebuild pending indicators whose script changed. Static helpers build a PatternWizardOwner that
 * validates names and saves new or edited patterns into user script storage.
 */
package com.fenvetro.toschart.patterns.dialog;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.scriptnamevalidator.ScriptNameUtils;
import com.fenvetro.tos.thinkscript.studies.StudiesGroup;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.config.AvailableScriptsList;
import com.fenvetro.toschart.config.EditDialog;
import com.fenvetro.toschart.config.ScriptUsageCounter;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.patterns.laf.PatternsLafOwner;
import com.fenvetro.toschart.patterns.wizard.PatternWizardDialog;
import com.fenvetro.toschart.patterns.wizard.PatternWizardOwner;
import com.fenvetro.toschart.patterns.wizard.code_generation.PatternWizardParser;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.PredefinedScriptsStorage;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptStorageUtils;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.script.UserScriptsStorageListener;
import com.fenvetro.toschart.script.gui.EditScriptDialog;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.menu.ShareScriptAction;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.ExtendedJListWithCategoriesBehaviour;
import com.fenvetro.toschart.widgets.balloon.BalloonPopup;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;

/**
 * Implements ExtendedJListWithCategoriesBehaviour and passes itself as that behaviour to its own
 * AvailableScriptsList. The overridden addElements, showPopupMenu, showHint and
 * startElementEditing serve that role.
 */
public class AvailableCandlestickPatterns extends JPanel implements ExtendedJListWithCategoriesBehaviour<String> {
    private static final Logging log = Logging.getLogging(AvailableCandlestickPatterns.class);

    static {
        // Runs once at class load, so debug output from this class's logger stays off regardless
        // of later instances.
        log.configureDebugEnabled(false);
    }

//start of localization section

    private static final String ALL_CANDLESTICK_PATTERNS = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableCandlestickPatterns.AllCandlestickPatternsCategory",
            "All candlestick patterns");

    /**
     * The %s placeholder receives the display name of the one pattern chosen for deletion.
     */
    private static final String CONFIRM_DELETE_SINGLE_PATTERN = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableCandlestickPatterns.ConfirmDeleteSinglePattern",
            "Do you really want to delete %s?");

    /**
     * The %d placeholder receives the number of patterns chosen, used whenever more than one is
     * selected.
     */
    private static final String CONFIRM_DELETE_SEVERAL_PATTERNS = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableCandlestickPatterns.ConfirmDeleteSeveralPatterns",
            "Do you really want to delete %d candlestick patterns?");

    private static final String DELETE_TITLE = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableCandlestickPatterns.DeletePatternDialogTitle",
            "Delete Patterns");

    /**
     * Used when exactly one chosen pattern is still in use; %s receives its name.
     */
    private static final String CANT_DELETE_PATTERN_FROM_CHART = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableCandlestickPatterns.CantDeletePatternFromChart",
            "%s is applied to the chart and can't be deleted.");

    /**
     * Heading for the several-pattern case; notifyUserAboutNotRemoved appends one indented name
     * per line after it.
     */
    private static final String CANT_DELETE_PATTERNS_FROM_CHART = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableCandlestickPatterns.CantDeletePatternsFromChart",
            "Next candlestick patterns are applied to the chart and can't be deleted.\n");

    private static final String CREATE_PATTERN_BUTTON = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableCandlestickPatterns.CreatePatternButton",
            "Create...");

    private static final String CANNOT_EDIT_CANDLESTICK_PATTERN = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableCandlestickPatterns.CannotEditCandlestickPattern",
            "Sorry, this candlestick pattern can not be edited in the wizard");

    private static final String EDIT_CANDLESTICK_PATTERN_TITLE = LocalizerHook.getString_u("toschart.patterns.dialog.AvailableCandlestickPatterns.EditCandlestickPatternTitle",
            "Edit Candlestick Pattern");

//end of localization section

    @NonNls
    private static final String NEW_PATTERN_PREFIX = "NewPattern";

    /**
     * Owning dialog; supplies the displayed patterns, the pending indicator list and the title,
     * and acts as the parent window for wizards.
     */
    private final SelectPatternsDialog parent;
    private final Chart  chart;
    private final UserScriptsStorage userScriptsStorage;
    private final AllScriptsReadonlyStorage allScriptsStorage;
    private final AvailableScriptsList availableScripts;
    private final String url;
    private final PatternsLafOwner lafOwner;
    /**
     * Receives the indicators built by addElements, in the same order as the names given.
     */
    private final AddCallback<ThinkscriptBasedIndicator> addCallback;
    private final ChartSharingService sharingService;

    /**
     * Handles returned by listener registrations; onDispose closes each one.
     */
    private final List<Closeable> listenersRemoval = new ArrayList<>();

    /**
     * Registers the storage listener before the list is built, then fills the list, adds buttons
     * and key handling, and finally listens for indicator replacement on the chart.
     */
    public AvailableCandlestickPatterns(SelectPatternsDialog parent, String url,
                                        PatternsLafOwner lafOwner, Chart chart, AddCallback<ThinkscriptBasedIndicator> addCallback)
    {
        super(new BorderLayout());
        this.parent = parent;
        this.chart = chart;
        this.sharingService = chart.getContext().getConfigurationProvider().getSharingService();
        this.userScriptsStorage = chart.getContext().getConfigurationProvider().getUserScriptsStorage();
        // addListener returns a Closeable that is kept so onDispose can unregister this panel from
        // shared storage.
        listenersRemoval.add(userScriptsStorage.addListener(createUserScriptsStorageListener()));
        this.allScriptsStorage = chart.getContext().getConfigurationProvider().getAllScriptsReadonlyStorage();
        this.url = url;
        this.lafOwner = lafOwner;
        this.addCallback = addCallback;

        // Passing this makes the panel the list's behaviour, so list actions come back into the
        // overridden methods below.
        this.availableScripts = new AvailableScriptsList(allScriptsStorage, url, this, lafOwner);

        // Combines the predefined candlestick groups with the user-defined group into
        // category-to-names sets, including a union category for all patterns.
        Map<String, Set<String>> groupsMap = toMap(StudiesGroups.CANDLESTICK_PATTERNS,
                StudiesMenu.getGroupByName(StudiesMenu.USER_DEFINED_CANDLESTICK_PATTERNS));
        availableScripts.setValues(ALL_CANDLESTICK_PATTERNS, groupsMap);
        add(availableScripts.getJPanel(), BorderLayout.CENTER);

        add(createButtonPanel(), BorderLayout.SOUTH);

        // Only the Delete key is handled; every other key is ignored.
        availableScripts.getList().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() != KeyEvent.VK_DELETE)
                    return;
                onDeleteKey();
            }
        });

        // Keeps the displayed patterns matched with the chart when an indicator is swapped outside
        // this panel.
        listenersRemoval.add(chart.addIndicatorReplacementListener(this::onIndicatorReplacement));
    }

    /**
     * Throws IllegalStateException when no user script has this name, so callers must pass a name
     * known to be user-defined.
     */
    private static ScriptCode getUserCandlestick(UserScriptsStorage userScriptsStorage, String name) {
        return userScriptsStorage.findUserScriptByName(name).
                orElseThrow(() -> new IllegalStateException("Could not find user candlestick pattern " + name));
    }

    /**
     * Listeners stay registered on storage and chart until this runs, so the owning dialog must
     * call it on close.
     */
    void onDispose() {
        listenersRemoval.forEach(Closeable::close);
    }

    private UserScriptsStorageListener createUserScriptsStorageListener() {
        return new UserScriptsStorageListener() {
            @Override
            public void userScriptCreated(ScriptCode scriptCode, boolean isCandlestick) {
                if (!isSupportedScriptType(scriptCode, isCandlestick))
                    return;
                onCreateUserPattern(scriptCode.getCurrentName());
                addElements(Collections.singletonList(scriptCode.getCurrentName()));
            }

            @Override
            public void userScriptUpdated(ScriptCode oldScriptCode, ScriptCode scriptCode, boolean isCandlestick) {
                if (!isSupportedScriptType(scriptCode, isCandlestick))
                    return;
                String newName = scriptCode.getCurrentName();
                String oldName = oldScriptCode.getCurrentName();
                ScriptEssence essence = scriptCode.getEssence();
                boolean patternRenamed = !newName.equals(oldName);
                if (patternRenamed) {
                    onRenameUserPattern(oldName, newName);
                }
                List<ThinkscriptBasedIndicator> changedIndicators = getNonAddedChangedIndicators(essence);
                replaceIndicators(changedIndicators, scriptCode);
            }

            @Override
            public void userScriptDeleted(ScriptCode deletedScript) {
                // No script-type check is made here; the entry is removed from the list by name.
                onRemoveUserPattern(deletedScript.getCurrentName());
            }

            // Both conditions must hold: the script type must be STUDY and the event must mark it
            // as a candlestick.
            private boolean isSupportedScriptType(ScriptCode scriptCode, boolean isCandlestick) {
                return scriptCode.getEssence().takeScriptType() == ScriptType.STUDY && isCandlestick;
            }
        };
    }

    /**
     * Works in two passes. First it builds every renamed copy from the new essence, then it
     * updates the displayed patterns from each old model to its copy. The assert states the
     * precondition that none of the old instances is on the chart.
     */
    private void replaceIndicators(Collection<ThinkscriptBasedIndicator> toReplace, ScriptCode scriptCode) {
        Map<ThinkscriptBasedIndicator, ThinkscriptBasedIndicator> replaced = new HashMap<>();
        for (ThinkscriptBasedIndicator oldInstance : toReplace) {
            ThinkscriptBasedIndicator newInstance = oldInstance.copy(scriptCode.getEssence(), chart.getContext());
            newInstance.rename(scriptCode.getCurrentName());

            replaced.put(oldInstance, newInstance);
            assert !isIndicatorOnChart(oldInstance) : "bug in getNonAddedChangedIndicators";
        }
        for (Map.Entry<ThinkscriptBasedIndicator, ThinkscriptBasedIndicator> entry : replaced.entrySet()) {
            ThinkscriptBasedIndicator oldInstance = entry.getKey();
            ThinkscriptIndicatorModel oldModel = oldInstance.getIndicatorModel();
            ThinkscriptBasedIndicator newInstance = entry.getValue();

            updateDisplayedIndicators(oldModel, newInstance);
        }
    }

    /**
     * Membership is checked against the chart's current indicator collection with contains.
     */
    private boolean isIndicatorOnChart(ThinkscriptBasedIndicator oldInstance) {
        return chart.takeIndicators().contains(oldInstance);
    }

    /**
     * Delegates the swap of old model for new instance to the parent's displayed patterns.
     */
    private void updateDisplayedIndicators(ThinkscriptIndicatorModel oldModel, ThinkscriptBasedIndicator newInstance) {
        parent.getDisplayedPatterns().updateCandlestickIndicator(oldModel, newInstance);
    }

    /**
     * Ignores replacements unless both the old and the new indicator are thinkscript-based.
     */
    private void onIndicatorReplacement(Indicator before, Indicator after) {
        if (!(before instanceof ThinkscriptBasedIndicator) || !(after instanceof ThinkscriptBasedIndicator))
            return;
        updateDisplayedIndicators(before.getIndicatorModel(), ((ThinkscriptBasedIndicator) after));
    }

    /**
     * Keeps only parent indicators that are thinkscript-based, not yet on the chart, and whose
     * essence isSame as the edited one. Indicators already on the chart are left out.
     */
    private List<ThinkscriptBasedIndicator> getNonAddedChangedIndicators(ScriptEssence essence) {
        return parent.getIndicators().stream().
                filter(i -> i instanceof ThinkscriptBasedIndicator).
                        map(i -> (ThinkscriptBasedIndicator) i).
                        filter(i -> !isIndicatorOnChart(i)).
                        filter(thinkscriptIndicator -> thinkscriptIndicator.getEssence().isSame(essence)).
                        collect(Collectors.toList());
    }

    /**
     * Add Selected is enabled only while something is selected. It is set once here so the state
     * is right before any selection event fires.
     */
    private JPanel createButtonPanel() {
        JButton addSelected = new JButton(AvailablePatternsPanel.ADD_SELECTED);
        addSelected.addActionListener(e -> addElements(getSelectedItems()));

        JButton openWizardButton = new JButton(CREATE_PATTERN_BUTTON);
        openWizardButton.addActionListener(e -> openWizard());
        availableScripts.getList().addListSelectionListener(e -> updateAddSelected(addSelected));
        updateAddSelected(addSelected);

        return AvailablePatternsPanel.createButtonsPanel(addSelected, openWizardButton);
    }

    private void updateAddSelected(JButton addSelected) {
        addSelected.setEnabled(!availableScripts.getSelectedValuesList().isEmpty());
    }

    /**
     * Proposes a free name built from NEW_PATTERN_PREFIX and opens the wizard in new-pattern mode,
     * with no old name or id.
     */
    private void openWizard() {
        String newPatternStartName = allScriptsStorage.findNewName(NEW_PATTERN_PREFIX);
        PatternWizardOwner patternWizardOwner = createWizardOwner(true, null, null, parent, lafOwner,
                userScriptsStorage, getScriptEditorConfigProvider(), url, sharingService);
        PatternWizardDialog wizard = PatternWizardDialog.createWizardNewPattern(newPatternStartName, patternWizardOwner);
        Dialogs.showDialog(wizard);
    }

    /**
     * Checks the name first and returns BAD_NAME without saving anything. Otherwise it saves a
     * STUDY with a freshly generated id and returns OK.
     */
    private static PatternWizardDialog.SaveResult trySavingNewPattern(String patternName, String thinkScript,
                                                                      PatternWizardOwner patternWizardOwner,
                                                                      UserScriptsStorage scriptsStorage)
    {
        if (!patternWizardOwner.isPatternNameOk(patternName))
            return PatternWizardDialog.SaveResult.BAD_NAME;

        ScriptCode code = ScriptCode.generateNewId(patternName, thinkScript, ScriptType.STUDY);
        scriptsStorage.saveScript(code, true);
        return PatternWizardDialog.SaveResult.OK;
    }

    /**
     * Builds the saved code with the existing candlestickId as the essence name, so the pattern
     * keeps its id while its name and body may change. A rejected name returns BAD_NAME and
     * nothing is saved.
     */
    private static PatternWizardDialog.SaveResult trySavingEditedPattern(UserScriptsStorage userScriptsStorage,
                                                                         String candlestickId, String newName,
                                                                         String thinkScript,
                                                                         PatternWizardOwner patternWizardOwner)
    {
        if (!patternWizardOwner.isPatternNameOk(newName))
            return PatternWizardDialog.SaveResult.BAD_NAME;

        ScriptCode code = ScriptCode.create(newName, new ScriptEssence(candlestickId,
                thinkScript, ScriptType.STUDY));
        userScriptsStorage.saveScript(code, true);
        return PatternWizardDialog.SaveResult.OK;
    }

    /**
     * Uses this panel's dialog, look-and-feel, storage, URL and sharing service for the duplicate
     * wizard.
     */
    private void duplicate(String userCandlestickName) {
        editDuplicateInPatternWizard(parent, lafOwner, userCandlestickName, userScriptsStorage,
                getScriptEditorConfigProvider(), url, sharingService);
    }

    /**
     * Opens the wizard in new-pattern mode, prefilled with the source pattern's body and a fresh
     * free name. Saving it creates a separate pattern and leaves the source unchanged. Throws if
     * the name is not a user script.
     */
    public static void editDuplicateInPatternWizard(Window parent, PatternsLafOwner laf,
                                                    String userCandlestickName,
                                                    UserScriptsStorage userScriptsStorage,
                                                    ScriptEditorConfigurationProvider scriptEditorConfigProvider,
                                                    String url, ChartSharingService sharingService)
    {
        PatternWizardOwner patternWizardOwner = createWizardOwner(true, null, null, parent, laf, userScriptsStorage,
                scriptEditorConfigProvider, url, sharingService);
        AllScriptsReadonlyStorage allScriptsStorage = new AllScriptsReadonlyStorage(userScriptsStorage);
        String newPatternStartName = allScriptsStorage.findNewName(NEW_PATTERN_PREFIX);
        String thinkScript = getUserCandlestick(userScriptsStorage, userCandlestickName).getEssence().getBody();
        editPatternInWizard(newPatternStartName, patternWizardOwner, thinkScript);
    }

    /**
     * The selection must be non-empty and hold only user patterns. Each name is resolved before
     * the prompt, so an unknown name throws before anything is asked. Declining the prompt removes
     * nothing.
     */
    private void confirmAndRemove(List<String> userCandlesticksNames) {
        assert !userCandlesticksNames.isEmpty();
        List<ScriptCode> removeCandidates = new ArrayList<>();
        for (String name : userCandlesticksNames) {
            assert !isPredefined(name);
            ScriptCode code = getUserCandlestick(userScriptsStorage, name);
            removeCandidates.add(code);
        }
        // For example, one candidate named Hammer2 yields the single-pattern prompt with that
        // name, while three candidates yield the several-pattern prompt with 3.
        String deleteMessage = removeCandidates.size() == 1 ? String.format(CONFIRM_DELETE_SINGLE_PATTERN,
                removeCandidates.get(0).getCurrentName()) :
                String.format(CONFIRM_DELETE_SEVERAL_PATTERNS, removeCandidates.size());
        if (!DialogUtils.showConfirmDialog(this, deleteMessage, DELETE_TITLE))
            return;

        // partitioningBy always yields both the true and false keys, so neither get below returns
        // null, even when one side is empty.
        Map<Boolean, List<ScriptCode>> partition = removeCandidates.stream().
                collect(Collectors.partitioningBy(this::canRemoveUserDefinedCandlestick));

        List<ScriptCode> toRemove = partition.get(true);
        toRemove.forEach(this::doRemove);
        notifyUserAboutNotRemoved(partition.get(false));
    }

    /**
     * Clears the study from the chart through EditDialog, using the essence and the dialog title,
     * before the script is removed from storage by id.
     */
    private void doRemove(ScriptCode code) {
        EditDialog.removeDeletedStudy(code.getEssence(), chart, parent.getTitle());
        userScriptsStorage.removeScriptById(code.getId());
    }

    /**
     * Does nothing when every chosen pattern was removed; otherwise it tells the user which ones
     * are still in use.
     */
    private void notifyUserAboutNotRemoved(List<ScriptCode> notRemoved) {
        if (notRemoved.isEmpty())
            return;

        String canNotBeDeletedMessage;
        if (notRemoved.size() == 1) {
            canNotBeDeletedMessage = String.format(CANT_DELETE_PATTERN_FROM_CHART, notRemoved.get(0).getCurrentName());
        } else {
            StringBuilder sb = new StringBuilder(CANT_DELETE_PATTERNS_FROM_CHART);
            for (ScriptCode scriptCode : notRemoved) {
                sb.append("    ").append(scriptCode.getCurrentName()).append(",\n");
            }
            // Drops the trailing comma and newline. For two names A and B, the builder holds the
            // heading, then A and B each with a comma and newline; the cut leaves B without its
            // comma.
            canNotBeDeletedMessage = sb.substring(0, sb.length() - 2);
        }
        // The message is parented to the chart panel's top-level window rather than to this panel.
        JOptionPane.showMessageDialog(chart.getChartPanel().getTopLevelAncestor(),
                canNotBeDeletedMessage, DELETE_TITLE, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Callers must pass a non-null user-defined name; predefined patterns go through the script
     * editor instead.
     */
    private void editPatternInWizard(String candlestickName) {
        assert candlestickName != null;
        assert !isPredefined(candlestickName);
        editPatternInWizard(parent, lafOwner, candlestickName, userScriptsStorage,
                getScriptEditorConfigProvider(), url, sharingService);
    }

    /**
     * Opens the wizard in edit mode. The old name and the essence id are passed, so validation
     * accepts the unchanged name and saving keeps the id.
     */
    public static void editPatternInWizard(Window parent, PatternsLafOwner lafOwner,
                                           String candlestickName,
                                           UserScriptsStorage userScriptsStorage,
                                           ScriptEditorConfigurationProvider scriptEditorConfigProvider,
                                           String url, ChartSharingService sharingService)
    {
        ScriptCode code = getUserCandlestick(userScriptsStorage, candlestickName);
        String candlestickId = code.getEssence().getName();

        PatternWizardOwner patternWizardOwner = createWizardOwner(false, candlestickName, candlestickId, parent,
                lafOwner, userScriptsStorage, scriptEditorConfigProvider, url, sharingService);
        String thinkScript = code.getEssence().getBody();
        editPatternInWizard(candlestickName, patternWizardOwner, thinkScript);
    }

    /**
     * The wizard can only show thinkScript that PatternWizardParser understands. On a parse
     * failure the user gets an error dialog, and the parse error and full script text are logged.
     */
    private static void editPatternInWizard(String startPatternName,
                                            PatternWizardOwner patternWizardOwner,
                                            String thinkScript)
    {
        PatternWizardParser.ParsingResult result = PatternWizardParser.parse(thinkScript);
        result.consume(good -> {
            PatternWizardDialog wizard = PatternWizardDialog.createWizardEditPattern(
                    startPatternName, patternWizardOwner, good.getPattern());
            Dialogs.showDialog(wizard);
        }, bad -> {
            Dialogs.showError(patternWizardOwner.getParentWindow(),
                    CANNOT_EDIT_CANDLESTICK_PATTERN,
                    EDIT_CANDLESTICK_PATTERN_TITLE);
            log.error("Error during parsing: " + bad.getError());
            log.error("\nthinkScript that could not be parsed:\n");
            log.error(thinkScript);
        });
    }

    /**
     * The new name is registered under the user-defined category.
     */
    private void onCreateUserPattern(String newPatternName) {
        availableScripts.add(newPatternName, new String[]{StudiesMenu.USER_DEFINED_CANDLESTICK_PATTERNS});
    }

    /**
     * A rename is a remove of the old entry followed by an add under the new name.
     */
    private void onRenameUserPattern(String oldName, String newName) {
        availableScripts.remove(oldName);
        onCreateUserPattern(newName);
    }

    /**
     * Drops the entry from the list by name.
     */
    private void onRemoveUserPattern(String name) {
        availableScripts.remove(name);
    }

    /**
     * For example, groups A{x,y} and B{y,z} with user names {u} give A, B, user-defined {u}, and
     * the all-patterns category {x,y,z,u}, where duplicate y collapses. The two puts after the
     * loop replace any predefined group with the same key.
     */
    private static Map<String, Set<String>> toMap(StudiesGroup[] predefinedGroups, Set<String> userDefined) {
        Map<String, Set<String>> result = new HashMap<>();
        Set<String> allPatternsGroup = new HashSet<>();

        for (StudiesGroup group : predefinedGroups) {
            result.put(group.getName(), group.getStudies());
            allPatternsGroup.addAll(group.getStudies());
        }

        Set<String> userDefinedNames = new HashSet<>();
        for (String currentName : userDefined) {
            userDefinedNames.add(currentName);
            allPatternsGroup.add(currentName);
        }
        result.put(ALL_CANDLESTICK_PATTERNS, allPatternsGroup);
        result.put(StudiesMenu.USER_DEFINED_CANDLESTICK_PATTERNS, userDefinedNames);

        return result;
    }

    /**
     * Turns each name into a study instance from the chart's commands, applies the user's
     * defaults, and passes the whole array to the callback in one call. An empty list reaches the
     * callback as an empty list.
     */
    @Override
    public void addElements(List<String> selectedValuesList) {
        ChartContext context = chart.getContext();
        int size = selectedValuesList.size();
        ThinkscriptBasedIndicator[] indicators = new ThinkscriptBasedIndicator[size];
        for (int i = 0; i < size; i++) {
            String name = selectedValuesList.get(i);
            Study study = context.getCommands().getStudyInstance(name);
            study.applyUserDefaults();
            indicators[i] = study;
        }
        addCallback.add(Arrays.asList(indicators));
    }

    @Override
    public void showPopupMenu(JList<String> list, MouseEvent e) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(createAddMenu());
        createViewEditMenuItem().ifPresent(menu::add);
        createDuplicateMenu().ifPresent(menu::add);
        createShareMenuItem().ifPresent(menu::add);
        createDeleteMenu().ifPresent(menu::add);
        menu.show(list, e.getX(), e.getY());
    }

    @Override
    public void showHint(JList<String> list, String element, MouseEvent e) {
        BalloonPopupBuilder builder = lafOwner.getComponentFactory().createBalloonPopupBuilder();

        String link = PatternWebReferenceUtil.composePath(url, "candlestick-patterns-library/", element);

        JList<String> owner = availableScripts.getList();
        Point showAt = new Point(owner.getLocationOnScreen().x + owner.getWidth(), e.getYOnScreen());
        BalloonPopup hintBalloon = builder.withOwner(owner).
                withHeader(element).
                withLink(link).
                withFont(lafOwner.getThinkScriptLaf().getControlsFont()).
                withPointToShow(showAt).
                statical().withoutTail().build();
        hintBalloon.show(4);
    }

    /**
     * Offered only for a single selection: predefined patterns open in the script viewer, and user
     * patterns open in the wizard.
     */
    private Optional<JMenuItem> createViewEditMenuItem() {
        if (availableScripts.getSelectedValuesList().size() != 1)
            return Optional.empty();
        String name = availableScripts.getSelectedValue();

        JMenuItem viewEdit;
        if (isPredefined(name)) {
            JMenuItem viewPredefined = new JMenuItem(AvailableScriptsList.VIEW_TEXT);
            viewPredefined.addActionListener(e -> startElementEditing(name));
            viewEdit = viewPredefined;
        } else {
            JMenuItem editUserCandlestick = new JMenuItem(StringConstants.EDIT_BUTTON);
            editUserCandlestick.addActionListener(e -> editPatternInWizard(name));
            viewEdit = editUserCandlestick;
        }
        return Optional.of(viewEdit);
    }

    /**
     * The selection is captured when the menu is built, so the action adds exactly the items that
     * were selected when the menu opened.
     */
    private JMenuItem createAddMenu() {
        List<String> selectedValuesList = availableScripts.getSelectedValuesList();
        JMenuItem addItem = new JMenuItem(selectedValuesList.size() == 1 ? SelectPatternsDialog.ADD_PATTERN :
                SelectPatternsDialog.ADD_MULTIPLE_PATTERNS);
        addItem.addActionListener(e -> addElements(selectedValuesList));
        return addItem;
    }

    /**
     * Counts only user patterns in the selection. Selecting one predefined and one user pattern
     * still offers Duplicate for the user one.
     */
    private Optional<JMenuItem> createDuplicateMenu() {
        List<String> userCandlesticks = getSelectedUserCandlesticks();
        if (userCandlesticks.size() != 1)
            return Optional.empty();
        JMenuItem duplicateItem = new JMenuItem(StringConstants.DUPLICATE_BUTTON);
        duplicateItem.addActionListener(e -> duplicate(userCandlesticks.get(0)));

        return Optional.of(duplicateItem);
    }

    /**
     * Looks up the essence when the menu is built, so that lookup throws if the name is missing
     * from user storage.
     */
    private Optional<JMenuItem> createShareMenuItem() {
        List<String> userCandlesticks = getSelectedUserCandlesticks();
        if (userCandlesticks.size() != 1)
            return Optional.empty();
        ScriptEssence essence = getUserCandlestick(userScriptsStorage, userCandlesticks.get(0)).getEssence();
        return Optional.of(new JMenuItem(new ShareScriptAction(sharingService, essence)));
    }

    /**
     * Predefined names in the selection are silently left out; the item appears if at least one
     * user pattern is selected.
     */
    private Optional<JMenuItem> createDeleteMenu() {
        List<String> userCandlesticks = getSelectedUserCandlesticks();
        if (userCandlesticks.isEmpty())
            return Optional.empty();
        JMenuItem deleteItem = new JMenuItem(StringConstants.DELETE_BUTTON);
        deleteItem.addActionListener(e -> confirmAndRemove(userCandlesticks));
        return Optional.of(deleteItem);
    }

    /**
     * Uses the same filter as the Delete menu item, so a selection of only predefined patterns
     * does nothing.
     */
    private void onDeleteKey() {
        List<String> userCandlesticks = getSelectedUserCandlesticks();
        if (userCandlesticks.isEmpty())
            return;
        confirmAndRemove(userCandlesticks);
    }

    /**
     * Keeps the list's selection order and drops every name found in predefined storage.
     */
    private List<String> getSelectedUserCandlesticks() {
        List<String> selectedNames = getSelectedItems();
        return selectedNames.stream().filter(name -> !isPredefined(name)).collect(Collectors.toList());
    }

    /**
     * A null name is ignored. A name found in predefined storage opens in EditScriptDialog; any
     * other name goes to the wizard, which throws if it is not a user script.
     */
    @Override
    public void startElementEditing(String currentName) {
        if (currentName == null)
            return;

        ScriptCode scriptCode = PredefinedScriptsStorage.INSTANCE.findByName(currentName);
        if (scriptCode == null) {
            editPatternInWizard(currentName);
            return;
        }
        Window owner = (Window)getTopLevelAncestor();
        EditScriptDialog.showEditorDialog(scriptCode, owner, currentName, false, chart);
    }

    private List<String> getSelectedItems() {
        return availableScripts.getSelectedValuesList();
    }

    private ScriptEditorConfigurationProvider getScriptEditorConfigProvider() {
        return chart.getContext().getConfigurationProvider().takeScriptEditorConfigurationProvider();
    }

    /**
     * A pattern can be deleted only if it is not among the dialog's added patterns and its usage
     * count on charts is zero.
     */
    private boolean canRemoveUserDefinedCandlestick(ScriptCode candlestick) {
        return !parent.getDisplayedPatterns().isCandlestickAdded(candlestick.getEssence().getName()) &&
                !isCandlestickOnOtherCharts(chart, candlestick.getEssence());
    }

    private static boolean isCandlestickOnOtherCharts(Chart currentChart, ScriptEssence essence) {
        return ScriptUsageCounter.countUsages(currentChart, essence) > 0;
    }

    /**
     * A new name must pass ScriptNameUtils, must not already exist in any script storage, and must
     * not end with UserVersion.
     */
    private static boolean isNewNameOk(ScriptsStorage scriptsStorage, String newPatternName) {
        boolean nameUsed = scriptsStorage.findByName(newPatternName) != null;
        return ScriptNameUtils.isScriptNameOK(newPatternName) && !nameUsed && !newPatternName.endsWith("UserVersion");
    }

    /**
     * Editing also accepts the current name in any letter case. Renaming MyPat to mypat passes
     * here, although findByName would treat it as used.
     */
    private static boolean isEditedNameOk(ScriptsStorage scriptsStorage, String oldName, String newPatternName) {
        return isNewNameOk(scriptsStorage, newPatternName) || newPatternName.equalsIgnoreCase(oldName);
    }

    private static boolean isPredefined(String name) {
        return PredefinedScriptsStorage.INSTANCE.containsName(name);
    }

    /**
     * Delegates to ScriptStorageUtils; in new-pattern mode the pattern name passed in is null.
     */
    private static Set<String> getUserScriptNames(UserScriptsStorage userScriptsStorage, String patternName) {
        return ScriptStorageUtils.getUserScriptNames(userScriptsStorage, patternName);
    }

    /**
     * Returns a closure over the mode, old name, id and services. It gets its own
     * AllScriptsReadonlyStorage view of user storage for name checks. New mode validates with
     * isNewNameOk and saves with a generated id; edit mode uses isEditedNameOk and the kept id.
     */
    private static PatternWizardOwner createWizardOwner(boolean isNew,
                                                        String oldName, String candlestickId, Window parent,
                                                        PatternsLafOwner laf,
                                                        UserScriptsStorage userScriptsStorage,
                                                        ScriptEditorConfigurationProvider scriptEditorConfigProvider,
                                                        String url, ChartSharingService sharingService)
    {
        AllScriptsReadonlyStorage allScriptsStorage = new AllScriptsReadonlyStorage(userScriptsStorage);
        return new PatternWizardOwner() {
            @Override
            public boolean isPatternNameOk(String name) {
                if (isNew)
                    return isNewNameOk(allScriptsStorage, name);
                else
                    return isEditedNameOk(allScriptsStorage, oldName, name);
            }

            // Picks the save path by the mode fixed when the owner was created; both paths
            // validate the name again before saving.
            @Override
            public PatternWizardDialog.SaveResult trySave(String name, String thinkScript) {
                if (isNew) {
                    return trySavingNewPattern(name, thinkScript, this, userScriptsStorage);
                } else {
                    return trySavingEditedPattern(userScriptsStorage, candlestickId, name, thinkScript, this);
                }
            }

            @Override
            public Collection<String> getUserScriptNames() {
                return AvailableCandlestickPatterns.getUserScriptNames(userScriptsStorage, oldName);
            }

            @Override
            public Window getParentWindow() {
                return parent;
            }

            @Override
            public PatternWizardLafOwner getLafOwner() {
                return laf;
            }

            @Override
            public String getThinkscriptReferenceUrl() {
                return url;
            }

            @Override
            public ScriptEditorConfigurationProvider getScriptEditorConfigurationProvider() {
                return scriptEditorConfigProvider;
            }

            @Override
            public ChartSharingService getSharingService() {
                return sharingService;
            }
        };
    }
}
