/*
 * Carries out menu actions on a thinkscript indicator model by finding the chart indicator that
 * holds that model and passing it to the chart's commands. Each public action runs the same lookup
 * first. When nothing matches, the action is skipped and only a warning is logged. The lookup
 * walks the chart context's subgraph models at call time, so it reflects the chart's current
 * layout.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.thinkscript.menu.ScriptActionsPerformer;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

public class DefaultScriptActionsPerformer implements ScriptActionsPerformer {

    private static final Logging log = Logging.getLogging(DefaultScriptActionsPerformer.class);
    /**
     * Passed as the second argument of deleteIndicator, so removals from this menu always use the
     * non-forced path.
     */
    private static final boolean FORCE_DELETE = false;
    
    private final ChartContext context;
    
    public DefaultScriptActionsPerformer(ChartContext context) {
        this.context = context;
    }

    @Override
    public void formatModel(ThinkscriptIndicatorModel model) {
        Optional<Indicator> maybeIndicator = findIndicator(model);
        if (maybeIndicator.isPresent()) {
            Indicator indicator = maybeIndicator.get();
            context.getCommands().formatScript(indicator);
        } else {
            logIndicatorNotFound(model);
        }
    }

    @Override
    public void removeIndicator(ThinkscriptIndicatorModel model) {
        Optional<Indicator> maybeIndicator = findIndicator(model);
        if (maybeIndicator.isPresent()) {
            Indicator indicator = maybeIndicator.get();
            context.getCommands().deleteIndicator(indicator, FORCE_DELETE);
        } else {
            logIndicatorNotFound(model);
        }
    }

    @Override
    public void changeLeftAxis(ThinkscriptIndicatorModel model) {
        Optional<Indicator> maybeIndicator = findIndicator(model);
        if (maybeIndicator.isPresent()) {
            Indicator indicator = maybeIndicator.get();
            // The new side is the inverse of the model's current left-axis flag, so each call
            // toggles the axis.
            boolean useLeftAxis = !model.getUiSettings().isLeftAxis();
            context.getCommands().getChart().changeIndicatorLeftAxis(indicator, useLeftAxis);
            // A layout-changed event follows the axis move so that listeners learn the chart
            // layout changed.
            context.getEventManager().stateChanged(ChartChangeEvent.createLayoutChangedEvent());
        } else {
            logIndicatorNotFound(model);
        }
    }
    
    /**
     * Matches by reference identity (==), not equals, so only the indicator holding this exact
     * model instance is found. The first match across subgraphs wins. An empty Optional is
     * returned when no subgraph holds the model.
     */
    private Optional<Indicator> findIndicator(ThinkscriptIndicatorModel model) {
        Map<SubgraphId, SubgraphStorableModel> subgraphModelsMap = context.getChartModel().getSubgraphModels();
        Collection<SubgraphStorableModel> subgraphModels = subgraphModelsMap.values();
        for (SubgraphStorableModel subgraphModel : subgraphModels) {
            for (Indicator indicator : subgraphModel.getAllIndicators()) {
                if (indicator.getIndicatorModel() == model) {
                    return Optional.of(indicator);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * The warning names the indicator by the id from the model's calculate settings.
     */
    private static void logIndicatorNotFound(ThinkscriptIndicatorModel model) {
        String id = model.getCalculateSettings().getId();
        log.warn("Indicator " + id + " is not found, action can't be performed");
    }
    
}
