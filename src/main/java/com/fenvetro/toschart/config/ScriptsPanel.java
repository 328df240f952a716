/*
 * Shows a list of the available thinkScript scripts of one type and provides buttons and a context
 * menu to add, create, duplicate, view or edit, rename, import, export, share and delete them.
 * Every button and menu item routes back through actionPerformed as a command string. The panel
 * listens to the user scripts storage to re-list created, updated and deleted scripts. It also
 * listens to the chart to keep the added-scripts control in step when an indicator on the chart is
 * replaced. Selection changes recompute which buttons and menu entries are available, and onClose
 * must be called to detach the listeners registered in the constructor.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.StudiesMenu;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.tos.thinkscript.gui.StudyHint;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptLaf;
import com.fenvetro.tos.thinkscript.script.HintsHelper;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.script.WebReferenceHintUtilities;
import com.fenvetro.tos.thinkscript.util.ThinkScriptUiUtils;
import com.fenvetro.toschart.control.addedscriptscontrol.AddedScriptsControl;
import com.fenvetro.toschart.control.addedscriptscontrol.AddedSubgraphModel;
import com.fenvetro.toschart.control.addedscriptscontrol.StudyModelItem;
import com.fenvetro.toschart.control.addedscriptscontrol.SubgraphBlock;
import com.fenvetro.toschart.control.addedscriptscontrol.SubgraphModel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.script.UserScriptsStorageListener;
import com.fenvetro.toschart.script.gui.EditScriptDialog;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.menu.ShareScriptAction;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.widgets.DialogUtils;
import com.fenvetro.toschart.widgets.ExtendedJListWithCategoriesBehaviour;
import com.fenvetro.toschart.widgets.balloon.BalloonPopupBuilder;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NonNls;

/**
 * Abstract base that handles the list callbacks (popup menu, hint, start editing) and acts as the
 * action listener for every button and menu item it creates; subclasses supply the script type,
 * default body, essence lookup and plural label.
 */
public abstract class ScriptsPanel
    extends JPanel
    implements ActionListener, ListSelectionListener, ExtendedJListWithCategoriesBehaviour<String>
{
    /**
     * Action command strings shared by buttons and popup items; actionPerformed compares them with
     * equals, so each must stay distinct.
     */
    @NonNls
    protected static final String ADD_COMMAND = "add"; //$NON-NLS-1$
    @NonNls
    protected static final String DELETE_COMMAND = "delete"; //$NON-NLS-1$
    @NonNls
    protected static final String VIEW_COMMAND = "view"; //$NON-NLS-1$
    @NonNls
    protected static final String SAVE_COMMAND = "save"; //$NON-NLS-1$
    @NonNls
    protected static final String NEW_COMMAND = "new"; //$NON-NLS-1$
    @NonNls
    protected static final String LOAD_COMMAND = "load"; //$NON-NLS-1$
    @NonNls
    protected static final String RENAME_COMMAND = "rename"; //$NON-NLS-1$

    /**
     * Number of rows the list shows before it scrolls; applied in the constructor through
     * setVisibleRowCount.
     */
    private static final int VISIBLE_SCRIPTS_COUNT = 23;

    /**
     * Duplicate command: opens the editor on a new script seeded with the selected script's body.
     */
    @NonNls
    static final String COPY_COMMAND = "copy"; // $NON-NLS1$
    /**
     * Vertical gap between the rows of the two-column button grid.
     */
    private static final int BUTTONS_VGAP = 5;

    /**
     * Localized labels and tooltips, each with the English text used as the fallback default.
     */
    private static final String ADD_SELECTED_BUTTON =
        LocalizerHook.getString_u("toschart.config.ScriptsPanel.AddSelectedButton", //NON-NLS
            "Add selected"); //$NON-NLS-1$
    private static final String CREATE_BUTTON =
        LocalizerHook.getString_u("toschart.config.ScriptsPanel.CreateButton", //NON-NLS
            "Create..."); //$NON-NLS-1$
    private static final String IMPORT_BUTTON =
        LocalizerHook.getString_u("toschart.config.ScriptsPanel.ImportButton", "Import..."); //NON-NLS //$NON-NLS-1$

    private static final String EXPORT_STUDIES_OR_STRATEGIES_TOOLTIP =
        LocalizerHook.getString_u("toschart.config.ScriptsPanel.ExportStudiesOrStrategiesTooltip", //NON-NLS
            "Export selected user defined studies or strategies source codes to files"); //$NON-NLS-1$
    private static final String IMPORT_STUDIES_OR_STRATEGIES_TOOLTIP =
        LocalizerHook.getString_u("toschart.config.ScriptsPanel.ImportStudiesOrStrategiesTooltip", //NON-NLS
            "Import user defined studies or strategies source codes from system"); //$NON-NLS-1$
    private static final String DELETE_STUDIES_OR_STRATEGIES_TOOLTIP =
        LocalizerHook.getString_u("toschart.config.ScriptsPanel.DeleteStudiesOrStrategiesTooltip", //NON-NLS
            "Delete selected user defined studies or strategies from application"); //$NON-NLS-1$

    /**
     * The %s receives a single script name when exactly one script could not be deleted.
     */
    private static final String CANNOT_DELETE_STUDY_MESSAGE =
        LocalizerHook.getString_u("toschart.config.ScriptsPanel.CannotDeleteStudyMessage", //NON-NLS
            "%s is applied to the chart and can't be deleted."); //$NON-NLS-1$
    /**
     * The %s receives the plural label from getPluralSuffix, and removeScripts appends the blocked
     * names one per line after it.
     */
    private static final String CANNOT_DELETE_STUDIES_MESSAGE =
        LocalizerHook.getString_u("toschart.config.ScriptsPanel.CannotDeleteStudiesMessage", //NON-NLS
            "Next %s are applied to the chart and can't be deleted:"); //$NON-NLS-1$
    /**
     * Dialog title; the %s receives the plural label.
     */
    private static final String DELETE_STUDIES_DIALOG_TITLE =
        LocalizerHook.getString_u("toschart.config.ScriptsPanel.DeleteStudiesDialogTitle", //NON-NLS
            "Delete %s"); //$NON-NLS-1$

    /**
     * Owning dialog; it gives access to the added-scripts control and is told about deleted
     * studies and strategies.
     */
    protected final EditDialog parent;
    protected final Chart chart;
    protected final UserScriptsStorage userScriptsStorage;
    private final AllScriptsReadonlyStorage allScriptsReadonlyStorage;
    /**
     * Handles returned by the storage and chart addListener calls; onClose closes each of them to
     * detach this panel.
     */
    private final List<Closeable> listenersRemoval = new ArrayList<>();

    /**
     * Wraps the JList of script names grouped into categories; its selection drives most of the
     * enabled states below.
     */
    private final AvailableScriptsList availableScripts;
    /**
     * Performs import and export of scripts to and from files for this panel.
     */
    private final Script2File scriptToFile;

    /**
     * Kept as a field because valueChanged toggles its enabled state and showPopupMenu offers the
     * Add item only while it is enabled.
     */
    private final JButton addButton = DialogUtils.createButton(ADD_SELECTED_BUTTON, ADD_COMMAND, this);
    /**
     * Its enabled state, set in valueChanged, decides whether the Export item appears in the popup
     * menu.
     */
    private final JButton saveButton = DialogUtils.createButton(StringConstants.EXPORT_DOTS, SAVE_COMMAND, this);

    private final String url; // URL for thinkscript reference.
    private final ThinkScriptLaf laf;
    /**
     * Storage events for scripts of any other type are ignored by the storage listener.
     */
    private final ScriptType supportedType;

    /**
     * Cleared while an import runs, so scripts created by the import are listed but not added to
     * the chart's added scripts.
     */
    private boolean canAddStudies = true;
    /**
     * Set by valueChanged: true only when exactly one name is selected and it resolves to an
     * essence.
     */
    private boolean canEditStudies = true;
    /**
     * Set by valueChanged: true when at least one selected name is a user-defined script.
     */
    private boolean canDeleteStudies = true;

    /**
     * Builds the list from allGroup and groups, then places the list in the center and the button
     * grid in the south. The storage and chart listeners registered here stay attached until
     * onClose.
     */
    protected ScriptsPanel(
        EditDialog parent,
        Chart chart,
        ScriptType supportedType,
        String allGroup,
        Map<String, Set<String>> groups)
    {
        super(new BorderLayout(0, 5));
        this.supportedType = supportedType;
        ChartContext context = chart.getContext();
        userScriptsStorage = chart.getContext().getConfigurationProvider().getUserScriptsStorage();
        // The returned handle is kept so onClose can detach the listener.
        listenersRemoval.add(userScriptsStorage.addListener(createUserScriptsStorageListener()));
        allScriptsReadonlyStorage =
            chart.getContext().getConfigurationProvider().getAllScriptsReadonlyStorage();
        url = context.getConfigurationProvider().getThinkscriptReferenceUrl();
        this.laf = context.getLookAndFeel().getThinkScriptLaf();
        {
            // This chart look and feel is a different object from the ThinkScriptLaf field; the
            // enclosing block keeps the shadowing name local.
            ChartLookAndFeel laf = chart.getContext().getLookAndFeel();
            availableScripts = new AvailableScriptsList(allScriptsReadonlyStorage, url, this, laf);
        }
        // Fills the list with every category in groups plus the all-scripts group.
        availableScripts.setValues(allGroup, groups);
        {
            this.parent = parent;
            this.chart = chart;
            // The chart panel's top-level window becomes the owner of the import and export
            // dialogs.
            scriptToFile =
                new Script2File(
                    this,
                    allScriptsReadonlyStorage,
                    userScriptsStorage,
                    chart.getChartPanel().getTopLevelAncestor());
        }

        {
            final JList<String> list = availableScripts.getList();
            list.setVisibleRowCount(VISIBLE_SCRIPTS_COUNT);
            // The Delete key deletes the selected user-defined scripts. Predefined names are
            // filtered out by getUserScripts, so a selection of predefined scripts only leads
            // removeScripts to return on the empty list.
            list.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() != KeyEvent.VK_DELETE) {
                        return;
                    }
                    if (!list.isSelectionEmpty()) {
                        removeScripts(getUserScripts(list.getSelectedValuesList()));
                    }
                }
            });
        }

        // Selection changes reach valueChanged, which updates the button and menu states.
        availableScripts.getList().addListSelectionListener(this);
        add(availableScripts.getJPanel(), BorderLayout.CENTER);
        add(createSouthPanel(), BorderLayout.SOUTH);

        // Keeps the added-scripts control in step when the chart swaps one indicator for another.
        listenersRemoval.add(chart.addIndicatorReplacementListener(this::onIndicatorReplacement));
    }

    /**
     * Builds the bottom button grid; Add starts disabled because nothing is selected yet.
     */
    private JPanel createSouthPanel() {
        JButton createButton = DialogUtils.createButton(CREATE_BUTTON, NEW_COMMAND, this);
        JButton importButton = DialogUtils.createButton(IMPORT_BUTTON, LOAD_COMMAND, this);
        addButton.setEnabled(false);
        addButton.setToolTipText(getTooltip(ADD_COMMAND, null));
        createButton.setToolTipText(getTooltip(NEW_COMMAND, null));
        importButton.setToolTipText(getTooltip(LOAD_COMMAND, null));

        // two columns: three buttons in one row don't fit the tab's width
        JPanel buttons = new JPanel(new GridLayout(0, 2, 5, BUTTONS_VGAP));
        buttons.add(addButton);
        buttons.add(createButton);
        buttons.add(importButton);

        JPanel result = new JPanel(new BorderLayout());
        result.add(buttons, BorderLayout.NORTH);
        return result;
    }

    /**
     * Puts a 5-pixel horizontal strut before each button, so gaps appear between buttons and
     * before the first one.
     */
    private static void addButtonsWithGaps(JPanel panel, JButton... buttons) {
        for (JButton button : buttons) {
            panel.add(Box.createHorizontalStrut(5));
            panel.add(button);
        }
    }

    /**
     * Returns fixed tooltips for the export, import and delete commands and null for any other
     * command, including add and new. The essence argument is not consulted here; subclasses may
     * override.
     */
    protected String getTooltip(String command, ScriptEssence scriptEssence) {
        if (SAVE_COMMAND.equals(command)) {
            return EXPORT_STUDIES_OR_STRATEGIES_TOOLTIP;
        }
        if (LOAD_COMMAND.equals(command)) {
            return IMPORT_STUDIES_OR_STRATEGIES_TOOLTIP;
        }
        if (DELETE_COMMAND.equals(command)) {
            return DELETE_STUDIES_OR_STRATEGIES_TOOLTIP;
        }
        return null;
    }

    protected abstract ScriptType getScriptType();

    /**
     * Dispatches a button or popup command against the current list selection; any unknown command
     * is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final String command = e.getActionCommand();
        if (NEW_COMMAND.equals(command)) {
            addNewScript(getDefaultScriptBody());
        } else if (LOAD_COMMAND.equals(command)) {
            // With the flag cleared, each userScriptCreated event fired during the import only
            // lists the new script; the flag is set again afterwards so scripts created later are
            // also added.
            canAddStudies = false;
            scriptToFile.loadScripts(getScriptType());
            canAddStudies = true;
        } else if (ADD_COMMAND.equals(command)) {
            addElements(availableScripts.getSelectedValuesList());
        } else if (COPY_COMMAND.equals(command)) {
            // Duplicate does nothing when the selected name has no essence, for example when
            // nothing is selected.
            ScriptEssence ieItem = getEssenceByName(availableScripts.getSelectedValue());
            if (ieItem != null) {
                addNewScript(ieItem.getBody());
            }
        } else if (VIEW_COMMAND.equals(command)) {
            // startElementEditing returns at once on a null name, so View with no selection opens
            // no editor.
            final String currentName = availableScripts.getSelectedValue();
            ScriptEssence ieItem = getEssenceByName(currentName);
            GuiUtils.fixDeclarations(ieItem);
            startElementEditing(currentName);
        } else if (SAVE_COMMAND.equals(command)) {
            scriptToFile.saveScripts(getScriptType(), availableScripts.getSelectedValuesList());
        } else if (DELETE_COMMAND.equals(command)) {
            // Only user-defined scripts among the selection reach removeScripts.
            removeScripts(getUserScripts(availableScripts.getSelectedValuesList()));
        } else if (RENAME_COMMAND.equals(command)) {
            renameScript(availableScripts.getSelectedValue());
        }
    }

    /**
     * Asks for a new name and stores the user script under it. A null result means the dialog was
     * cancelled. A name that has no user script throws IllegalStateException.
     */
    private void renameScript(String currentName) {
        String newName = DialogUtils.showRenameScriptDialog(
            this, currentName, userScriptsStorage, chart.getContext().getLookAndFeel());
        if (newName == null)
            return;

        ScriptCode us =
            userScriptsStorage
                .findUserScriptByName(currentName)
                .orElseThrow(
                    () -> new IllegalStateException("Renaming non-existent user script " + currentName));
        userScriptsStorage.saveScript(us.withNewName(newName), false);
    }

    /**
     * Wraps the body in a new user script named through findNewName, which keeps the name from
     * clashing with existing scripts, then opens the editor on it.
     */
    private void addNewScript(String studyCode) {
        ScriptCode newScriptCode =
            ThinkScriptUiUtils.createUserScriptFrom(
                studyCode,
                getScriptType(),
                allScriptsReadonlyStorage::findNewName);

        EditScriptDialog.showEditorDialog(
            newScriptCode, parent, newScriptCode.getCurrentName(), true, chart);
    }

    @NonNls
    protected abstract String getDefaultScriptBody();

    protected abstract ScriptEssence getEssenceByName(String scriptName);

    /**
     * Confirms, then deletes every listed script that is neither on the added-scripts control nor
     * used on the chart, and reports the rest. The list is changed in place: deleted entries are
     * removed from it. For example, if three studies are passed and one is in use, the confirm
     * text reads "3 studies" and the final notice names the remaining one.
     */
    protected void removeScripts(List<ScriptCode> toRemove) {
        if (toRemove.isEmpty())
            return;

        String msg;
        // For one script the confirm message uses its name; otherwise it uses the count with the
        // lower-cased plural label, e.g. "2 strategies".
        if (toRemove.size() == 1)
            msg = toRemove.get(0).getCurrentName();
        else
            msg = Integer.toString(toRemove.size()) + ' ' + getPluralSuffix().toLowerCase();
        msg = String.format(ThinkScriptUiUtils.DELETE_SCRIPT_CONFIRM_MESSAGE, msg);
        if (!DialogUtils.showConfirmDialog(this, msg, ThinkScriptUiUtils.DELETING_SCRIPT_CONFIRM_TITLE))
            return;

        // An explicit iterator is used so deleted entries can be removed from toRemove while it is
        // walked.
        Iterator<ScriptCode> sci = toRemove.iterator();
        while (sci.hasNext()) {
            final ScriptCode code = sci.next();
            final ScriptEssence scriptEssence = code.getEssence();
            // Scripts that are still on the added-scripts control or counted as used on the chart
            // are skipped and stay in toRemove for the notice.
            if (isAddedScriptsContainsWith(scriptEssence.getName())) {
                continue;
            }
            if (ScriptUsageCounter.countUsages(chart, scriptEssence) != 0)
                continue;

            // Removal from storage happens before the type check, so a script of another type is
            // already deleted from storage when the exception below is thrown.
            doRemove(scriptEssence);

            // The owning dialog must drop the deleted script from its study or strategy views as
            // well.
            ScriptType type = scriptEssence.takeScriptType();
            if (type == ScriptType.STUDY) {
                parent.removeDeletedStudy(scriptEssence);
            } else if (type == ScriptType.STRATEGY) {
                parent.removeDeletedStrategy(scriptEssence);
            } else {
                throw new IllegalArgumentException("unsupported script type");
            }

            sci.remove();
        }
        // Refreshes the list after the deletions.
        availableScripts.updateValues();

        // An empty list here means every script was deleted, so no notice is shown.
        if (toRemove.isEmpty())
            return;
        // now put an exclamation
        if (toRemove.size() == 1)
            msg = String.format(CANNOT_DELETE_STUDY_MESSAGE, toRemove.get(0).getCurrentName());
        else {
            msg = String.format(CANNOT_DELETE_STUDIES_MESSAGE, getPluralSuffix());
            StringBuilder sb = new StringBuilder(msg).append("\n"); // $NON-NLS-1$
            for (ScriptCode sc: toRemove) {
                sb.append("    ").append(sc.getCurrentName()).append(",\n"); // $NON-NLS-1$ // $NON-NLS-2$
            }
            // Drops the final ",\n" so the last name has no trailing comma; e.g. "…:\n    A,\n
            // B,\n" ends as "    B".
            msg = sb.substring(0, sb.length() - 2); // crop trailing comma
        }
        JOptionPane.showMessageDialog(chart.getChartPanel().getTopLevelAncestor(), msg,
            String.format(DELETE_STUDIES_DIALOG_TITLE, getPluralSuffix()), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Scans every item of every subgraph in the added-scripts model and compares its
     * calculate-settings id with the given script name; returns true at the first match.
     */
    private boolean isAddedScriptsContainsWith(String id) {
        ListModel<SubgraphModel> model = parent.getAddedScriptsControl().getModel();
        int size = model.getSize();
        SubgraphModel subgraphModel;
        for (int i = 0; i < size; i++) {
            subgraphModel = model.getElementAt(i);
            for (int j = 0; j < subgraphModel.getSize(); j++) {
                StudyModelItem modelItem = subgraphModel.getElementAt(j);
                ThinkscriptIndicatorModel indicatorModel = modelItem.getValue();
                if (id.equals(indicatorModel.getCalculateSettings().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected abstract String getPluralSuffix();

    /**
     * Deletes from user storage using the essence name as the script id; subclasses may override
     * to do more.
     */
    protected void doRemove(ScriptEssence scriptEssence) {
        String id = scriptEssence.getName();
        userScriptsStorage.removeScriptById(id);
    }

    /**
     * Builds the storage listener that keeps the list in step with user storage; only non-personal
     * scripts of the supported type are handled for creation and update.
     */
    private UserScriptsStorageListener createUserScriptsStorageListener() {
        return new UserScriptsStorageListener() {
            @Override
            public void userScriptCreated(ScriptCode scriptCode, boolean personal) {
                if (!isSupportedScriptType(scriptCode, personal)) {
                    return;
                }
                // The new script is listed first, so addElements can find its name in the list.
                registerScript(scriptCode);
                if (canAddStudies) {
                    addElements(Collections.singletonList(scriptCode.getCurrentName()));
                }
            }

            @Override
            public void userScriptUpdated(ScriptCode oldScriptCode, ScriptCode newScriptCode, boolean personal) {
                if (!isSupportedScriptType(newScriptCode, personal)) {
                    return;
                }
                // Re-lists the script and replaces stale copies on the added-scripts control.
                editSourceStudy(newScriptCode, oldScriptCode.getCurrentName());
            }

            private boolean isSupportedScriptType(ScriptCode scriptCode, boolean personal) {
                ScriptType scriptType = scriptCode.getEssence().takeScriptType();
                return scriptType == supportedType && (!personal);
            };

            // Deletion removes the name from the list without any type or personal check; a name
            // that is not listed is left for the list's remove to handle.
            @Override
            public void userScriptDeleted(ScriptCode scriptCode) {
                availableScripts.remove(scriptCode.getCurrentName());
            }
        };
    }

    /**
     * Lists a script name under the user-defined category.
     */
    private void registerScript(ScriptCode scriptCode) {
        String currentName = scriptCode.getCurrentName();
        availableScripts.add(currentName, new String[]{StudiesMenu.USER_DEFINED});
    }

    /**
     * Opens the editor on an existing script found by name; a null name does nothing.
     */
    @Override
    public void startElementEditing(String currentName) {
        if (currentName == null) {
            return;
        }
        ScriptCode sec = allScriptsReadonlyStorage.findByName(currentName);
        EditScriptDialog.showEditorDialog(sec, parent, currentName, false, chart);
    }

    // re-lists the script under its new name and replaces indicators of the updated essence
    // that are on AddedScriptsControl but not on the chart
    private void editSourceStudy(ScriptCode newScriptCode, String oldName) {
        // The old name is removed before the new one is added, so a rename leaves only the new
        // entry listed.
        String newName = newScriptCode.getCurrentName();
        ScriptEssence updated = newScriptCode.getEssence();
        availableScripts.remove(oldName);
        availableScripts.add(newName, new String[]{StudiesMenu.USER_DEFINED});
        {
           Collection<ThinkscriptBasedIndicator> changedIndicators = getNonAddedChangedIndicators(updated);
          replaceFollowingIndicators(changedIndicators, newScriptCode);
        }
    }

    private ChartContext getContext() {
        return chart.getContext();
    }

    /**
     * Replaces each given indicator on the added-scripts model with a copy built from the new
     * script and renamed to its new name. All copies are built in the first pass, and the model is
     * updated in the second.
     */
    private void replaceFollowingIndicators(Collection<ThinkscriptBasedIndicator> toReplace, ScriptCode newScriptCode) {
        AddedScriptsControl addedScriptsControl = parent.getAddedScriptsControl();
        AddedSubgraphModel model = addedScriptsControl.getModel();
        Map<ThinkscriptBasedIndicator, ThinkscriptBasedIndicator> allReplacedIndicators = new HashMap<>();

        for (ThinkscriptBasedIndicator tbi : toReplace) {
            // The copy takes the updated essence, so its settings follow the new script code.
            ThinkscriptBasedIndicator newTbi = tbi.copy(newScriptCode.getEssence(), chart.getContext());
            newTbi.rename(newScriptCode.getCurrentName());
            allReplacedIndicators.put(tbi, newTbi);

            assert !isIndicatorOnChart(tbi) : "bug in getNonAddedChangedIndicators";
        }
        // models are updated only after all new indicators have been created
        for (Map.Entry<ThinkscriptBasedIndicator, ThinkscriptBasedIndicator> entry :
            allReplacedIndicators.entrySet())
        {
            ThinkscriptBasedIndicator oldTbi = entry.getKey();
            ThinkscriptBasedIndicator newTbi = entry.getValue();
            ThinkscriptIndicatorModel oldIndicatorModel = oldTbi.getIndicatorModel();
            model.updateIndicator(oldIndicatorModel, newTbi);

            assert !isIndicatorOnChart(newTbi);
        }
    }

    /**
     * Reacts to the chart replacing an indicator; only pairs where both indicators are
     * thinkScript-based are handled. If the old indicator was on the added-scripts model and the
     * update there succeeds, the new indicator is moved on the chart into the subgraph of the
     * block that now holds it.
     */
    private void onIndicatorReplacement(Indicator oldIndicator, Indicator newIndicator) {
        if (!(oldIndicator instanceof ThinkscriptBasedIndicator) ||
            !(newIndicator instanceof ThinkscriptBasedIndicator))
        {
            return;
        }

        ThinkscriptBasedIndicator oldTbi = (ThinkscriptBasedIndicator)oldIndicator;
        ThinkscriptBasedIndicator newTbi = (ThinkscriptBasedIndicator)newIndicator;
        AddedScriptsControl addedScriptsControl = parent.getAddedScriptsControl();
        AddedSubgraphModel model = addedScriptsControl.getModel();
        ThinkscriptIndicatorModel oldIndicatorModel = oldTbi.getIndicatorModel();

        boolean isOnAddedScriptsControl = model.containsIndicator(oldIndicatorModel);
        // Short-circuit: updateIndicator is only called when the old indicator's model is on the
        // control.
        boolean isMoved = isOnAddedScriptsControl && model.updateIndicator(oldIndicatorModel, newTbi);
        assert isIndicatorOnChart(newTbi) : "Chart should only call listeners for Indicators on it";

        if (isMoved) {
            // find associated SubgraphBlock and move the new indicator to corresponding subgraph
            List<SubgraphBlock> blocks = addedScriptsControl.getSubgraphBlocks();
            for (SubgraphBlock block : blocks) {
                List<ThinkscriptBasedIndicator> indicators = block.getIndicators();
                if (indicators.contains(newTbi)) {
                    // The block's current indicator count is passed as the position for the move.
                    chart.moveToSubgraph(newTbi, block.getId(), indicators.size());
                }
            }
        }
    }

    /**
     * Checks membership in the chart's current indicator collection.
     */
    private boolean isIndicatorOnChart(Indicator indicator) {
        return chart.takeIndicators().contains(indicator);
    }

    /**
     * Collects indicators from every block of the added-scripts control whose essence isSame as
     * the updated one and which are not on the chart; only these are safe to replace without
     * touching the chart.
     */
    private List<ThinkscriptBasedIndicator> getNonAddedChangedIndicators(ScriptEssence updated) {
        AddedScriptsControl addedScriptsControl = parent.getAddedScriptsControl();

        return addedScriptsControl.getSubgraphBlocks().stream()
            .flatMap(subgraphBlock -> subgraphBlock.getIndicators().stream())
            .filter(indicator -> indicator.getEssence().isSame(updated))
            .filter(indicator -> !isIndicatorOnChart(indicator))
            .collect(Collectors.toList());
    }

    /**
     * Builds the context menu from the current selection and the flags set in valueChanged. Edit
     * and Rename appear only when exactly one name is selected and it is user-defined; otherwise
     * the item reads View. Share appears when sharing is enabled and exactly one user-defined
     * script is among the selection.
     */
    @Override
    public void showPopupMenu(JList<String> l, MouseEvent me) {
        JPopupMenu menu = new JPopupMenu();
        List<String> selectedValuesList = availableScripts.getSelectedValuesList();
        List<ScriptCode> userScriptsSelected = getUserScripts(selectedValuesList);

        if (addButton.isEnabled()) {
            menu.add(DialogUtils.createMenuItem(addButton.getText(), ADD_COMMAND, this));
        }
        if (canEditStudies) {
            if (selectedValuesList.size() == 1 && userScriptsSelected.size() == 1) {
                menu.add(DialogUtils.createMenuItem(StringConstants.EDIT_BUTTON, VIEW_COMMAND, this));
                menu.add(DialogUtils.createMenuItem(StringConstants.RENAME_DOTS, RENAME_COMMAND, this));
            } else {
                menu.add(DialogUtils.createMenuItem(StringConstants.VIEW_DOTS, VIEW_COMMAND, this));
            }
            menu.add(DialogUtils.createMenuItem(StringConstants.DUPLICATE_BUTTON, COPY_COMMAND, this));
        }
        if (saveButton.isEnabled()) {
            menu.add(DialogUtils.createMenuItem(saveButton.getText(), SAVE_COMMAND, this));
        }

        ChartSharingService sharingService = getContext().getConfigurationProvider().getSharingService();
        if (sharingService.isSharingEnabled() && userScriptsSelected.size() == 1) {
            ScriptCode selected = userScriptsSelected.get(0);
            ScriptEssence essence = selected.getEssence();
            JMenuItem shareItem = new JMenuItem(new ShareScriptAction(sharingService, essence));
            shareItem.setText(StringConstants.SHARE_DOTS);

            menu.add(shareItem);
        }

        if (canDeleteStudies) {
            menu.add(DialogUtils.createMenuItem(StringConstants.DELETE_BUTTON, DELETE_COMMAND, this));
        }
        // The menu opens at the mouse position in the list's own coordinates.
        menu.show(l, me.getX(), me.getY());
    }

    /**
     * Shows a balloon for the hovered script: a formatted study hint when one exists, otherwise a
     * link to its reference page. The balloon is placed at the list's right edge, level with the
     * mouse.
     */
    @Override
    public void showHint(JList<String> l, String elementName, MouseEvent e) {
        ScriptCode sec = allScriptsReadonlyStorage.findByName(elementName);
        ScriptEssence se = sec.getEssence();
        // The essence is rebuilt with the script's current name, so the header and reference path
        // use that name.
        se = new ScriptEssence(sec.getCurrentName(), se.getBody(), se.takeScriptType());
        Point pt = new Point(l.getLocationOnScreen().x + l.getWidth(), e.getYOnScreen());

        String entity = WebReferenceHintUtilities.composeScriptReferencePath(se, url);
        BalloonPopupBuilder builder =
            getContext().getLookAndFeel().getComponentFactory().createBalloonPopupBuilder();
        StudyHint hint = HintsHelper.getHint(se);
        if (hint != null) {
            builder.withContent(new JLabel(HintsHelper.wrapHtml(hint.toFormattedString())));
        }
        else {
            builder.withLink(entity);
        }
        builder
            .withOwner(l)
            .withHeader(se.getName())
            .withFont(laf.getControlsFont())
            .withPointToShow(pt)
            .withoutTail()
            .statical()
            .build()
            .show(4);
    }

    /**
     * Turns selected names into script codes for user-defined scripts only; names without an
     * essence or that are predefined are dropped, and an empty result means nothing deletable is
     * selected.
     */
    private List<ScriptCode> getUserScripts(List<String> selectedValuesList) {
        List<ScriptCode> result = new ArrayList<>();
        for (String scriptName : selectedValuesList) {
            ScriptEssence essence = getEssenceByName(scriptName);
            if (essence == null || !ScriptHelper.isUserDefined(essence)) {
                continue;
            }

            result.add(new ScriptCode(scriptName, essence));
        }
        return result;
    }

    /**
     * Ignores intermediate events while the selection is still being dragged. Add is enabled for
     * any selection. Export is enabled only if every selected script is modifiable; for example,
     * one user script plus one predefined study disables it.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
            return;
        }
        List<String> selectedScriptNames = availableScripts.getSelectedValuesList();
        addButton.setEnabled(!selectedScriptNames.isEmpty());
        ScriptEssence theOnlyEssence =
            selectedScriptNames.size() == 1 ? getEssenceByName(selectedScriptNames.get(0)) : null;
        List<ScriptCode> scriptsToDelete = getUserScripts(selectedScriptNames);
        saveButton.setEnabled(!selectedScriptNames.isEmpty());
        // Stops at the first predefined name, since one is enough to disable Export.
        for (Object element : selectedScriptNames) {
            boolean isPredefinedScript = !allScriptsReadonlyStorage.isModifiable((String) element);
            if (isPredefinedScript) {
                saveButton.setEnabled(false);
                break;
            }
        }
        canEditStudies = theOnlyEssence != null;
        canDeleteStudies = !scriptsToDelete.isEmpty();
    }

    /**
     * Subclasses supply a suffix string for their script type.
     */
    protected abstract String getSuffix();

    /**
     * Closes every listener handle registered in the constructor.
     */
    public void onClose() {
        listenersRemoval.forEach(Closeable::close);
    }
}
