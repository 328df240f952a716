/*
 * Builds each row of the added-studies list: a transparent panel with a study icon, an optional
 * left-axis icon and the study's text, plus the row's popup actions, edit dialog and delete
 * handling. Each row is a StudyModelItem wrapping a ThinkscriptIndicatorModel, and the id in its
 * calculate settings is looked up in the ScriptsStorage to get the ScriptCode behind the icon and
 * the actions. Editing works on a copy of the stored indicator; when the dialog applies,
 * DialogListener stores the new indicator and replaceAfterEdit swaps the old row for a changed one
 * at the same position. The user-candlesticks predicate decides, per script name, whether the
 * pattern wizard and share actions take the place of plain source viewing.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.toschart.control.IndicatorPropertiesPanelFactory;
import com.fenvetro.toschart.control.StudyEditDialogListener;
import com.fenvetro.toschart.control.StudyPropertiesEditDialog;
import com.fenvetro.toschart.control.addedscriptscontrol.actions.DuplicatePatternAction;
import com.fenvetro.toschart.control.addedscriptscontrol.actions.EditInPatternWizardAction;
import com.fenvetro.toschart.control.addedscriptscontrol.actions.PredefinedScriptInfoAction;
import com.fenvetro.toschart.control.addedscriptscontrol.actions.ViewSourceAction;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.laf.StudiesLookAndFeel;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.widgets.clickablelist.DefaultCellFactory;
import com.fenvetro.toschart.regular.widgets.clickablelist.EditAction;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponent;
import com.fenvetro.toschart.regular.widgets.clickablelist.RemoveAction;
import com.fenvetro.toschart.script.ScriptOriginType;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;
import com.fenvetro.toschart.thinkscript.menu.ShareScriptAction;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

public class RegularIndicatorCellFactory extends DefaultCellFactory<StudyModelItem> {

    /**
     * Protected so subclasses can use the chart and the indicator storage when they build their
     * own rows or actions.
     */
    protected final Chart chart;
    protected final IndicatorsStorage indicatorsStorage;
    private final ScriptsStorage scriptsStorage;
    /**
     * Tested with a script's essence name. True sends that script's icon click to the pattern
     * wizard and adds a share action to its popup.
     */
    private final Predicate<String> userCandlesticksChecker;

    public RegularIndicatorCellFactory(Chart chart, ScriptsStorage scriptsStorage, IndicatorsStorage indicatorsStorage) {
        // The predicate here always returns false, so no script counts as a user candlestick
        // pattern. The popup never offers sharing, and the icon always opens ViewSourceAction.
        this(chart, scriptsStorage, indicatorsStorage, ignored -> false);
    }

    public RegularIndicatorCellFactory(Chart chart, ScriptsStorage scriptsStorage, IndicatorsStorage indicatorsStorage,
                                       Predicate<String> userCandlesticksChecker) {
        // List appearance and font size conversion both come from the chart context's look and
        // feel, so the chart must already have its context when this runs.
        super(chart.getContext().getLookAndFeel().getClickableListLaf(), chart.getContext().getLookAndFeel()
            .getFontSizeConverter());
        this.chart = chart;
        this.scriptsStorage = scriptsStorage;
        this.indicatorsStorage = indicatorsStorage;
        this.userCandlesticksChecker = userCandlesticksChecker;
    }


    /**
     * The icon is chosen only from the script name, through ScriptOriginType.
     */
    private static Icon chooseStudyIcon(StudiesLookAndFeel laf, ThinkscriptIndicatorModel indicatorModel, String scriptName) {
        return ScriptOriginType.chooseScriptTypeIcon(scriptName, laf);
    }


    @Override
    protected JComponent createCenterPanel(final ListComponent<StudyModelItem> list, StudyModelItem element,
                                           MouseListener defaultMouseListener) {
        JPanel result = new JPanel(new BorderLayout());
        ThinkscriptIndicatorModel indicatorModel = element.getValue();
        JPanel westPanel = createWestPanel(list, element, defaultMouseListener);
        result.add(westPanel, BorderLayout.WEST);
        // The row text is resolved from the model together with the script and description
        // storages. A trailing asterisk marks an item edited since it was created, so a text T
        // shows as T*.
        String text = ThinkscriptUiIntegrationUtil.getScriptText(indicatorModel, scriptsStorage, indicatorsStorage.getDescriptionStorage());
        if (element.isChanged()) {
            text += "*";
        }
        JLabel label = new JLabel(text);
        // A zero preferred size keeps long study text from widening the row. The CENTER slot of
        // the BorderLayout still gives the label whatever width the west panel leaves.
        label.setPreferredSize(new Dimension(0, 0));

        DragSource ds = new DragSource();

        // A drag started on the label exports the whole list component as a MOVE through the
        // list's transfer handler. If the list has no handler installed, the gesture does nothing.
        DragGestureListener dragStartListener = new DragGestureListener() {

            public void dragGestureRecognized(DragGestureEvent dge) {
                final TransferHandler transferHandler = list.getTransferHandler();
                if (transferHandler == null) {
                    return;
                }
                InputEvent triggerEvent = dge.getTriggerEvent();
                transferHandler.exportAsDrag(list, triggerEvent, TransferHandler.MOVE);
            }

        };

        ds.createDefaultDragGestureRecognizer(label, DnDConstants.ACTION_COPY, dragStartListener);
        label.setOpaque(false);
        // With a null foreground the label inherits the panel's foreground, so setting the panel
        // red for an invalid item also colours the text.
        label.setForeground(null);

        result.setOpaque(false);
        result.add(label, BorderLayout.CENTER);
        result.setForeground(element.isInvalid() ? Color.RED : null);
        // The default listener goes on both the panel and the label, so a click anywhere on the
        // text area gets the same handling as the rest of the cell.
        result.addMouseListener(defaultMouseListener);
        label.addMouseListener(defaultMouseListener);
        return result;
    }

    private JPanel createWestPanel(final ListComponent<StudyModelItem> list, StudyModelItem element,
                                   MouseListener defaultMouseListener) {
        // A GridLayout with one row and zero columns puts the icons side by side, one column per
        // added component, with 3-pixel gaps.
        JPanel result = new JPanel(new GridLayout(1, 0, 3, 3));
        result.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        result.setOpaque(false);

        ThinkscriptIndicatorModel indicatorModel = element.getValue();

        StudiesLookAndFeel scriptPanelLaf = chart.getContext().getLookAndFeel().getStudiesLookAndFeel();
        JLabel icon = createStudyButton(indicatorModel, list, scriptPanelLaf);
        icon.setOpaque(false);
        result.add(icon);

        // A second icon appears only for studies plotted against the left axis. Like the panel, it
        // forwards clicks to the default listener.
        if (indicatorModel.getUiSettings().isLeftAxis()) {
            JLabel leftAxisIcon = new JLabel(scriptPanelLaf.getLeftAxisIcon());
            leftAxisIcon.setOpaque(false);
            result.add(leftAxisIcon);
            leftAxisIcon.addMouseListener(defaultMouseListener);
        }

        result.addMouseListener(defaultMouseListener);

        return result;
    }

    private JLabel createStudyButton(ThinkscriptIndicatorModel indicatorModel, final ListComponent<StudyModelItem> list,
                                     StudiesLookAndFeel laf) {
        String id = indicatorModel.getCalculateSettings().getId();
        // The script is found by the id stored in the model's calculate settings. The result is
        // used right away, so that id must be present in the storage.
        final ScriptCode scriptCode = scriptsStorage.findById(id);
        String scriptName = scriptCode.getCurrentName();
        final JLabel icon = new JLabel(chooseStudyIcon(laf, indicatorModel, scriptName));
        // The study icon does not get the default mouse listener. A click on it runs the
        // view-source or pattern-wizard action directly, built fresh at click time from the
        // captured ScriptCode.
        icon.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {

                AbstractAction action = createViewSourcesEditPatternAction(scriptCode, chart, list);
                action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, ""));
            }
        });
        icon.setOpaque(false);
        return icon;
    }

    @Override
    protected void edit(final ListComponent<StudyModelItem> list, StudyModelItem element) {
        ThinkscriptIndicatorModel indicatorModel = element.getValue();
        final ThinkscriptBasedIndicator indicator = indicatorsStorage.get(indicatorModel);
        Window parentWindow = (Window) list.getTopLevelAncestor();
        // The dialog edits a copy of the stored indicator, so cancelling leaves the stored one
        // untouched; only onApplyChanges writes anything back.
        final ThinkscriptBasedIndicator indicatorCopy = indicator.copy();

        StudyPropertiesEditDialog dialog = new StudyPropertiesEditDialog(parentWindow, chart,
            StudyPropertiesEditDialog.ButtonsSet.OK_CANCEL, indicatorCopy,
            IndicatorPropertiesPanelFactory.DEFAULT_FACTORY, new DialogListener(list.getModel(), element));

        dialog.setLocationRelativeTo(parentWindow);
        dialog.show();
    }

    /**
     * The old model is removed from the indicator storage, and a new item for the new indicator's
     * model is written at the old item's index. The new item keeps the invalid flag and is marked
     * changed, so its text gets the asterisk. The element must still be in the model; otherwise
     * indexOf returns -1 and setElementAt throws. The returned pair points at the new item, so a
     * later apply replaces that item rather than the stale one.
     */
    protected Pair<StudyModelItem, DefaultListModel<StudyModelItem>> replaceAfterEdit(
        Pair<StudyModelItem, DefaultListModel<StudyModelItem>> pair, ThinkscriptBasedIndicator newIndicator) {
        final StudyModelItem element = pair.getFirst();
        final DefaultListModel<StudyModelItem> model = pair.getSecond();
        indicatorsStorage.remove(element.getValue());
        int index = model.indexOf(element);
        StudyModelItem newItem = new StudyModelItem(newIndicator.getIndicatorModel(), element.isInvalid(), true);
        model.setElementAt(newItem, index);
        return new Pair<>(newItem, model);
    }

    @Override
    protected List<AbstractAction> createPopup(ListComponent<StudyModelItem> list, StudyModelItem element) {
        String id = element.getValue().getCalculateSettings().getId();
        ChartContext context = chart.getContext();
        ChartLookAndFeel laf = context.getLookAndFeel();
        String url = context.getConfigurationProvider().getThinkscriptReferenceUrl();
        ScriptCode scriptCode = scriptsStorage.findById(id);
        EditAction<StudyModelItem> editAction = new EditAction<>(this, list, element);
        AbstractAction viewSourcesEditPattern = createViewSourcesEditPatternAction(scriptCode, chart, list);
        DuplicatePatternAction duplicatePatternAction = new DuplicatePatternAction(scriptCode, chart, userCandlesticksChecker);
        RemoveAction<StudyModelItem> removeAction = new RemoveAction<>(list, element);
        PredefinedScriptInfoAction infoAction =
            new PredefinedScriptInfoAction(scriptCode.getEssence(), list, url, laf);

        // Scripts the predicate rejects get five actions in this order: edit, view source,
        // duplicate, remove and info. User candlestick patterns also get share, inserted right
        // after the wizard action.
        if (!userCandlesticksChecker.test(scriptCode.getEssence().getName())) {
            return Arrays.asList(editAction, viewSourcesEditPattern, duplicatePatternAction,
                removeAction, infoAction);
        }
        ChartSharingService sharingService = chart.getContext().getConfigurationProvider().getSharingService();
        ShareScriptAction sharePatternAction = new ShareScriptAction(sharingService, scriptCode.getEssence());
        return Arrays.asList(editAction, viewSourcesEditPattern, sharePatternAction, duplicatePatternAction,
            removeAction, infoAction);
    }

    protected void delete(ListComponent<StudyModelItem> list, StudyModelItem element) {
        // The superclass removes the row from the list first, then the model is dropped from the
        // indicator storage so the list and the storage stay in step.
        super.delete(list, element);
        indicatorsStorage.remove(element.getValue());
    }

    private AbstractAction createViewSourcesEditPatternAction(ScriptCode scriptCode, Chart chart,
                                                              ListComponent<StudyModelItem> list) {
        // The action is picked by the script's essence name: a user candlestick pattern opens in
        // the pattern wizard by its current name, and anything else opens its source view.
        if (userCandlesticksChecker.test(scriptCode.getEssence().getName())) {
            return new EditInPatternWizardAction(chart, scriptCode.getCurrentName());
        } else {
            return new ViewSourceAction(scriptCode, chart, list);
        }
    }

    private class DialogListener implements StudyEditDialogListener {
        /**
         * Reassigned after every apply, so repeated applies from one dialog keep targeting the
         * latest row.
         */
        private Pair<StudyModelItem, DefaultListModel<StudyModelItem>> pair;

        public DialogListener(DefaultListModel<StudyModelItem> listModel, StudyModelItem element) {
            pair = new Pair<>(element, listModel);
        }

        public void onApplyChanges(ThinkscriptBasedIndicator originIndicator, ThinkscriptBasedIndicator newIndicator) {
            // newIndicator may be null; fall back to the original one
            if (newIndicator == null) {
                newIndicator = originIndicator;
            }
            // The applied indicator is added to storage before replaceAfterEdit removes the old
            // model and swaps the row.
            indicatorsStorage.add(newIndicator);
            pair = replaceAfterEdit(pair, newIndicator);
        }

        public void onCancelChanges() {
        }
    }
}
