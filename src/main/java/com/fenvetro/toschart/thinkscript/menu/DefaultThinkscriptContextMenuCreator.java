/*
 * Builds the ThinkScript chart context menu blocks by handing each kind (symbol, study, strategy)
 * to its own creator. The constructor passes the same storages, sharing service and
 * ScriptActionsPerformer to the study and strategy creators. As a result, their edit, remove and
 * axis items all route to one performer. The strategy creator receives a supplier, so a new
 * StrategyReportDialogCreator is built each time the supplier is called. That creator captures the
 * chart data, subscription provider, time zone, api and reference url. The default script action
 * formats a model through the same performer.
 */
package com.fenvetro.toschart.thinkscript.menu;

import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.contextmenu.ContextMenuBlock;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.correction.api.MutableCorrectionsModel;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.percentscale.MutablePercentScaleModel;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.thinkscript.description.ThinkscriptDescriptionStorage;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.strategy_report.StrategyReportDialogCreator;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Generates context menu for ThinkScript charts
 */
public class DefaultThinkscriptContextMenuCreator<L extends ToschartThinkScriptLafOwner>
        implements ThinkscriptContextMenuCreator<L> {

    private final SymbolContextMenuCreator<L> symbolMenuCreator;
    private final StudyContextMenuCreator studyMenuCreator;
    private final StrategyContextMenuCreator strategyMenuCreator;
    /**
     * Used both by the script menu creators and by FormatScriptAction, so any double-click-style
     * default action and the Edit item reach the same formatModel.
     */
    private final ScriptActionsPerformer scriptActionsPerformer;

    public DefaultThinkscriptContextMenuCreator(RegularSubscriptionProvider subscriptionProvider,
                                                ScriptsStorage scriptsStorage,
                                                ThinkscriptDescriptionStorage descriptionStorage,
                                                MutableCorrectionsModel correctionsModel,
                                                MutablePercentScaleModel percentScaleModel,
                                                ChartSharingService sharingService,
                                                ChartData chartData,
                                                TimeZoneProvider timeZoneProvider,
                                                ThinkscriptApi api,
                                                String tlcReferenceUrl,
                                                ScriptActionsPerformer scriptActionsPerformer) {
        this.scriptActionsPerformer = scriptActionsPerformer;
        // The symbol menu needs only the subscription, corrections and percent-scale models, not
        // the script storages or performer.
        symbolMenuCreator = new SymbolContextMenuCreator<>(subscriptionProvider, correctionsModel, percentScaleModel);
        studyMenuCreator = new StudyContextMenuCreator(scriptsStorage, descriptionStorage, sharingService,
                scriptActionsPerformer);
        // The lambda defers building the report dialog creator until the strategy creator calls
        // the supplier, capturing the constructor arguments for every later call.
        strategyMenuCreator = new StrategyContextMenuCreator(scriptsStorage, descriptionStorage, sharingService,
                scriptActionsPerformer,
                () -> new StrategyReportDialogCreator<>(chartData, scriptsStorage, subscriptionProvider,
                        timeZoneProvider, api, tlcReferenceUrl));
    }

    @Override
    public ContextMenuBlock createSymbolMenu(ThinkscriptIndicatorModel symbolModel, int index,
                                             ConvertersAndFormatters convertersAndFormatters,
                                             VisibleChartData visibleChartData,
                                             L lookAndFeel) {
        // Pure pass-through to the symbol creator; index and formatters are handed on unchanged.
        return symbolMenuCreator.createMenu(symbolModel, index, convertersAndFormatters, visibleChartData, lookAndFeel);
    }

    @Override
    public ContextMenuBlock createStudiesMenu(List<ThinkscriptIndicatorModel> activeStudiesModels) {
        return studyMenuCreator.createMenu(activeStudiesModels);
    }

    @Override
    public ContextMenuBlock createStrategiesMenu(List<ThinkscriptIndicatorModel> activeStrategiesModels,
                                                 MouseEvent mouseEvent,
                                                 ToschartThinkScriptLafOwner toschartLafOwner) {
        // The mouse event is needed later to find the frame that owns the report dialog.
        return strategyMenuCreator.createMenu(activeStrategiesModels, mouseEvent, toschartLafOwner);
    }

    @Override
    public Action createDefaultScriptAction(ThinkscriptIndicatorModel model) {
        // Each call returns a new action bound to the given model, performing the same formatModel
        // call as the menu's Edit item.
        return new FormatScriptAction(model);
    }

    /**
     * Non-static so it can reach the enclosing creator's scriptActionsPerformer.
     */
    private class FormatScriptAction extends AbstractAction {
        private final ThinkscriptIndicatorModel model;

        public FormatScriptAction(ThinkscriptIndicatorModel model) {
            this.model = model;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The event is ignored; only the model captured at construction is formatted.
            scriptActionsPerformer.formatModel(model);
        }
    }
}
