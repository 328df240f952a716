/*
 * Supplies per-item behaviour for indicators listed inside subgraph lists: popup actions, hover
 * selection, up/down moves and placement after editing. The popup depends on whether the script
 * store reports the indicator's script as modifiable. Each move first tries the superclass move
 * within the same list. When that is not possible, the item goes to index 0 of the neighbouring
 * subgraph that the SubgraphLayout returns. After an edit, the item is either replaced at its
 * index or removed and re-added to its preferred subgraph, depending on the location change and on
 * which subgraph holds it.
 */
package com.fenvetro.toschart.control.addedscriptscontrol;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.toschart.control.addedscriptscontrol.actions.CopySourceAction;
import com.fenvetro.toschart.control.addedscriptscontrol.actions.PredefinedScriptInfoAction;
import com.fenvetro.toschart.control.addedscriptscontrol.actions.RenameScriptAction;
import com.fenvetro.toschart.control.addedscriptscontrol.actions.UserScriptInfoAction;
import com.fenvetro.toschart.control.addedscriptscontrol.actions.ViewSourceAction;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.widgets.clickablelist.EditAction;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponent;
import com.fenvetro.toschart.regular.widgets.clickablelist.ListComponentWithDnD;
import com.fenvetro.toschart.regular.widgets.clickablelist.RemoveAction;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescription;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.menu.ShareScriptAction;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.util.Pair;

import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;

public class AddedScriptsCellFactory extends RegularIndicatorCellFactory {

    /**
     * Localized label, with the fallback text "Edit sources...", that replaces the view-source
     * action's name for modifiable scripts.
     */
    private static final String EDIT_SOURCES =
            LocalizerHook.getString_u("toschart.control.addedscriptscontrol.AddedScriptsCellFactory.EditSources",
                    "Edit sources...");

    /**
     * Gives the subgraph lists before and after a given list model, the id of a list model, and
     * re-adds indicators after an edit moves them.
     */
    private final SubgraphLayout subgraphLayout;
    private final UserScriptsStorage scriptsStorage;
    /**
     * Fetched the same way as the storage handed to the superclass; used here to look up scripts
     * by id and to check whether they are modifiable.
     */
    private final AllScriptsReadonlyStorage allScriptsStorage;

    /**
     * @param chart chart
     * @param scriptsStorage user scripts storage
     * @param subgraphLayout model of added scripts tree
     * @param indicatorsStorage storage of ThinkScript based indicators (used for conversion from model into
     *         indicator objects)
     */
    public AddedScriptsCellFactory(Chart chart, UserScriptsStorage scriptsStorage, SubgraphLayout subgraphLayout,
            IndicatorsStorage indicatorsStorage) {
        super(chart, chart.getContext().getConfigurationProvider().getAllScriptsReadonlyStorage(), indicatorsStorage);
        this.scriptsStorage = scriptsStorage;
        this.allScriptsStorage = chart.getContext().getConfigurationProvider().getAllScriptsReadonlyStorage();
        this.subgraphLayout = subgraphLayout;
    }

    @Override
    protected List<AbstractAction> createPopup(ListComponent<StudyModelItem> list, StudyModelItem element) {
        // The calculate-settings id keys the script lookup, the modifiability check and the copy
        // action; the script's essence feeds the info and share actions.
        String id = element.getValue().getCalculateSettings().getId();
        ChartContext context = chart.getContext();
        ChartLookAndFeel laf = context.getLookAndFeel();
        String url = context.getConfigurationProvider().getThinkscriptReferenceUrl();
        ScriptCode scriptCode = allScriptsStorage.findById(id);
        ScriptEssence essence = scriptCode.getEssence();

        AbstractAction editAction = new EditAction<>(this, list, element);
        AbstractAction viewSourceAction = new ViewSourceAction(scriptCode, chart, list);
        AbstractAction copySourceAction = new CopySourceAction(id, list, chart);
        AbstractAction removeAction = new RemoveAction<>(list, element);

        // Non-modifiable scripts get five actions. Modifiable ones get seven, adding rename and
        // share, and view-source is relabelled.
        if (!allScriptsStorage.isModifiable(id)) { // predefined script
            AbstractAction infoAction = new PredefinedScriptInfoAction(essence, list, url, laf);

            return Arrays.asList(editAction, viewSourceAction, copySourceAction, removeAction, infoAction);
        } else { // user script
            ChartSharingService sharingService =
                    chart.getContext().getConfigurationProvider().getSharingService();

            // The actions are created anew for each popup, so renaming this instance affects only
            // this menu.
            viewSourceAction.putValue(Action.NAME, EDIT_SOURCES);
            AbstractAction infoAction = new UserScriptInfoAction(scriptCode, list, laf);
            AbstractAction shareAction = new ShareScriptAction(sharingService, essence);
            AbstractAction renameAction = new RenameScriptAction(scriptsStorage, scriptCode, list,
                    chart.getContext().getLookAndFeel());

            return Arrays.asList(editAction, viewSourceAction, renameAction, shareAction, copySourceAction, removeAction, infoAction);
        }
    }

    /**
     * Selects {@code element} by hovering the mouse pointer at it
     * @param list list in which element is displayed
     * @param element list item
     * @param isOver true if mouse enters at {@code element}, false otherwise
     */
    @Override
    protected void mouseEnter(ListComponent<StudyModelItem> list, StudyModelItem element, boolean isOver) {
        // Only pointer entry selects; leaving an item does nothing, so the last hovered item stays
        // selected.
        if (!isOver) {
            return;
        }
        DefaultListModel<?> model = list.getModel();
        int selectedIndex = model.indexOf(element);
        // indexOf gives -1 when the element is not in this model, and then the selection is left
        // unchanged. The cast requires the list to be a ListComponentWithDnD.
        if (selectedIndex >= 0) {
            ((ListComponentWithDnD<StudyModelItem>)list).setSelectedIndex(selectedIndex);
        }
    }

    @Override
    protected boolean canMoveUp(ListComponent<StudyModelItem> list, StudyModelItem element) {
        // Thermometer items are refused in both directions before any other check.
        if (element.getValue().getType() == IndicatorType.THERMO) {
            return false; // thermometer cannot be moved
        }
        if (super.canMoveUp(list, element)) {
            return true;
        }
        // At the top of its own list, an item can still move up when a previous subgraph exists.
        return subgraphLayout.previousSubgraph(list.getModel()) != null;
    }

    @Override
    protected void moveUp(ListComponent<StudyModelItem> list, StudyModelItem element) {
        // The same test as canMoveUp picks the path. Reaching the cross-subgraph branch assumes
        // canMoveUp returned true, so a previous subgraph exists.
        if (super.canMoveUp(list, element)) {
            super.moveUp(list, element);
            return;
        }
        DefaultListModel<StudyModelItem> model = list.getModel();
        DefaultListModel<StudyModelItem> previous = subgraphLayout.previousSubgraph(model);
        // The item is removed here first and then inserted at the top of the previous subgraph.
        model.removeElement(element);
        previous.add(0, element);
    }

    @Override
    protected boolean canMoveDown(ListComponent<StudyModelItem> list, StudyModelItem element) {
        if (element.getValue().getType() == IndicatorType.THERMO) {
            return false; // thermometer cannot be moved
        }
        if (super.canMoveDown(list, element)) {
            return true;
        }
        // Reached only when the item cannot move within its own list. Crossing to another subgraph
        // then depends on the script type from the description storage.
        String id = element.getValue().getCalculateSettings().getId();
        ThinkscriptDescription description = indicatorsStorage.getDescriptionStorage().getDescription(id);
        boolean isStrategy = description.getScriptType() == ScriptType.STRATEGY;
        if (isStrategy) { // strategies are not moved to another subgraph
            return false;
        }
        DefaultListModel<StudyModelItem> model = list.getModel();
        // A next subgraph must exist. It may be empty only when the current subgraph is an upper
        // one. So from a lower subgraph whose next list is empty the move is refused, while from
        // an upper subgraph it is allowed.
        DefaultListModel<StudyModelItem> next = subgraphLayout.nextSubgraph(model);
        return next != null &&
                (SubgraphId.isUpperSubgraph(subgraphLayout.subgraphsId(model)) || !next.isEmpty());
    }

    @Override
    protected void moveDown(ListComponent<StudyModelItem> list, StudyModelItem element) {
        // This mirrors moveUp, but the order is reversed: the item is added to the next subgraph
        // before it is removed from the current one.
        if (super.canMoveDown(list, element)) {
            super.moveDown(list, element);
            return;
        }
        DefaultListModel<StudyModelItem> model = list.getModel();
        DefaultListModel<StudyModelItem> next = subgraphLayout.nextSubgraph(model);
        next.add(0, element);
        model.removeElement(element);
    }

    /**
     * Updates indicator model after editing,
     * and moves the indicator to another subgraph in accordance with the new model's location
     * if it is required
     * @param pair indicator and corresponding subgraph model
     * @param newIndicator result of editing indicator
     * @return (indicator, subgraph model) pair updated due to model's location change
     */
    @Override
    protected Pair<StudyModelItem, DefaultListModel<StudyModelItem>> replaceAfterEdit(
            Pair<StudyModelItem, DefaultListModel<StudyModelItem>> pair, ThinkscriptBasedIndicator newIndicator) {
        StudyModelItem element = pair.getFirst();
        DefaultListModel<StudyModelItem> listModel = pair.getSecond();
        ThinkscriptIndicatorModel newModel = newIndicator.getIndicatorModel();
        ThinkscriptIndicatorModel oldModel = element.getValue();
        ThinkscriptDescriptionStorage descriptionStorage = indicatorsStorage.getDescriptionStorage();
        // The description comes from the edited model's id; only its invalid flag is used, for the
        // replacement item.
        ThinkscriptDescription newDescription =
                descriptionStorage.getDescription(newModel.getCalculateSettings().getId());

        IndicatorLocation oldLocation = oldModel.getIndicatorLocation();
        IndicatorLocation newLocation = newModel.getIndicatorLocation();

        // When moving, the old item leaves this list and the layout's returned pair becomes the
        // result, so the caller follows the item into its new subgraph.
        if (needsMovingAfterEdit(oldLocation, newLocation, listModel)) {
            listModel.removeElement(element);
            return subgraphLayout.addToPreferredSubgraph(newIndicator);
        } else {
            // Edits that stay in place require the list model to be a MutableSubgraphModel.
            // setAfterEdit puts the new item at the old item's index, which keeps its position.
            MutableSubgraphModel modelWithAutocorrect = (MutableSubgraphModel)listModel;
            int index = listModel.indexOf(element);
            StudyModelItem newItem = new StudyModelItem(newModel, newDescription.isInvalid(), true);
            modelWithAutocorrect.setAfterEdit(index, newItem);
            return new Pair<>(newItem, listModel);
        }
    }

    private boolean needsMovingAfterEdit(IndicatorLocation oldLocation, IndicatorLocation newLocation,
            DefaultListModel<StudyModelItem> model) {
        // With an unchanged location no rule below applies, whatever the subgraph.
        if (oldLocation == newLocation) {
            return false; // no subgraph changes
        }

        SubgraphId subgraphId = subgraphLayout.subgraphsId(model);
        // In the symbol subgraph, an item that was BASE always moves once its location changes;
        // any item moves when it becomes LOWER. For example, BASE to VOLUME moves, while VOLUME to
        // BASE stays.
        if (subgraphId.equals(SubgraphId.SYMBOL_ID)) { // symbol subgraph
            return oldLocation == IndicatorLocation.BASE || newLocation == IndicatorLocation.LOWER;
        } else if (subgraphId.equals(SubgraphId.VOLUME_ID)) { // volume subgraph
            // In the volume subgraph, an item that was VOLUME moves on any change, and any item
            // moves when it becomes LOWER.
            return oldLocation == IndicatorLocation.VOLUME || newLocation == IndicatorLocation.LOWER;
        } else { // lower subgraph or middle subgraph
            // In other subgraphs, only a change to LOWER moves the item, and only when it shares
            // its list. The sole item of a one-item subgraph stays where it is.
            return newLocation == IndicatorLocation.LOWER && model.size() > 1;
        }
    }
}
