package com.fenvetro.toschart.core;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.control.subgraph.SubgraphId;
import com.fenvetro.toschart.control.subgraph.SubgraphStorableModel;
import com.fenvetro.toschart.core.indicators.ContractChangeIndicator;
import com.fenvetro.toschart.facade.MissingUserScriptsLogic;
import com.fenvetro.toschart.likefolio.core.LikefolioIndicator;
import com.fenvetro.toschart.likefolio.core.LikefolioSentimentIndicator;
import com.fenvetro.toschart.model.Study;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class is joining together deserialized model and ChartContext instance.
 * It creates mapping and init all deserialized objects which are depended on {@link ChartContext}
 */
public class ChartInitialiser {
    private static final Logging log = Logging.getLogging(ChartInitialiser.class);
    private ChartInitialiser() {
    }

    static {
        // Debug output of this class is switched off at class load.
        log.configureDebugEnabled(false);
    }

    /**
     * The method will fix all missing scripted indicators in all subgraphs of the chart
     * and init the fixed indicators with the chart context
     *
     * @param chart a chart instance
     * @param missingUserScriptsLogic an implementation that makes the logic in the case if some studies was removed at the scripting layer
     * @return map of script ids which are affected by this method
     */
    public static Map<String, String> initScriptedIndicators(Chart chart, MissingUserScriptsLogic missingUserScriptsLogic) {
        ChartContext context = chart.getContext();
        ChartModel chartModel = chart.getChartModel();
        Map<SubgraphId, SubgraphStorableModel> subgraphModels = chartModel.getSubgraphModels();
        // Collects affected script ids from all subgraphs; a later subgraph's entry overwrites an
        // earlier one with the same key.
        Map<String, String> changedScriptIds = new HashMap<>();

        for (Map.Entry<SubgraphId, SubgraphStorableModel> entry: subgraphModels.entrySet()) {
            SubgraphStorableModel storableModel = entry.getValue();
            List<Indicator> oldIndicators = storableModel.getStorableIndicators();
            StudiesDefaultHelper.FixedStudySet fixedStudySet = StudiesDefaultHelper.fixStudySet(oldIndicators, context, missingUserScriptsLogic);
            changedScriptIds.putAll(fixedStudySet.getSharedScriptIds());

            List<Indicator> fixedIndicators = fixedStudySet.getFixedIndicators();
            // The fixed list is stored before init, so the Swami indicators initialised below are
            // the ones the model holds.
            storableModel.setStorableIndicators(fixedIndicators);
            for (Indicator fixedIndicator: fixedIndicators) {
                // Only Swami indicators get the context here; others stay as fixStudySet returned
                // them.
                if (fixedIndicator instanceof Swami) {
                    ((Swami) fixedIndicator).init(context);
                }
            }
        }

        return changedScriptIds;
    }

    /**
     * This method is used to init chart model after it was deserialized.
     * It checks indicators for wrong context.
     * Scripted indicators are initialised by {@link ChartInitialiser#initScriptedIndicators(Chart, MissingUserScriptsLogic)}.
     *
     * @param chart a chart instance
     */
    static void initSymbolModelInDeserialization(Chart chart) {
        ChartContext context = chart.getContext();

        // Pruning runs first, before the stored indicators are checked against the context.
        removeUselessStudyDuplicates(chart);

        ChartModel chartModel = chart.getChartModel();

        Map<SubgraphId, SubgraphStorableModel> subgraphModels = chartModel.getSubgraphModels();
        for (SubgraphStorableModel subgraphStorableModel: subgraphModels.values()) {
            List<Indicator> initializedIndicators = new ArrayList<>();
            for (Indicator indicator: subgraphStorableModel.getStoreableIndicatorsRO()) {
                // An indicator bound to another context is replaced in place, so the list keeps
                // its original order.
                indicator = StudiesDefaultHelper.recreateIfWrongContext(context, indicator);
                initializedIndicators.add(indicator);
            }
            subgraphStorableModel.setStorableIndicators(initializedIndicators);
        }

        // Symbol, marking, volume and Likefolio indicators are always created fresh for this
        // context rather than taken from the stored model.
        chartModel.getSymbolSubgraphModel().setSymbolIndicator(new SymbolIndicator(context));
        setMarkingIndicators(chart);
        chartModel.getVolumeSubgraphModel().setVolumeIndicator(new VolumeIndicator(context));
        chartModel.getLikefolioSubgraphModel().setLikefolioIndicators(new LikefolioIndicator(context), new LikefolioSentimentIndicator(context));
        // The drawing storage is hooked to the chart last, after every subgraph indicator is set.
        context.getDrawingStorage().initChartListener(chart);
    }

    private static void setMarkingIndicators(Chart chart) {
        ChartContext context = chart.getContext();
        ChartModel chartModel = chart.getChartModel();

        // Product curve mode gets no marking studies; the symbol subgraph's marking list is left
        // as it was.
        if (context.isProductCurveMode()) {
            return;
        }

        List<Indicator> markingStudies = Collections.singletonList(new ContractChangeIndicator(context));

        chartModel.getSymbolSubgraphModel().setMarkingIndicators(markingStudies);
    }

    /**
     * Removes Symbol and Volume studies from the chart and keeps only one study of each class.
     *
     * @param chart a chart instance which contains studies to remove
     */
    @Deprecated
    private static void removeUselessStudyDuplicates(Chart chart) {
        Set<Class<? extends Study>> markingClasses = new HashSet<>();
        for (ChartingScript indicator: chart.takeStudies()) {
            // Symbol and Volume studies are dropped by name because initialisation creates fresh
            // ones.
            if ("Symbol".equals(indicator.takeName())) {
                chart.removeIndicator(indicator);
            }

            if ("Volume".equals(indicator.takeName())) {
                chart.removeIndicator(indicator);
            }

            // Keeps the first study of each concrete class and removes later ones. A Symbol or
            // Volume study removed above still claims its class here.
            Class<? extends Study> markingClass = ((Study)indicator).getClass();
            if (markingClasses.contains(markingClass)) {
                chart.removeIndicator(indicator);
            } else {
                markingClasses.add(markingClass);
            }
        }
    }

}
