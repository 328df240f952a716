/*
 * Keeps a "FloatingPL" (FPL) study paired with strategies, acting only while the style setting
 * isBindFplWithStrategies is on. The static methods work on plain indicator lists: addFplStudyTo
 * appends an FPL when a strategy is present and none exists yet, and removeFplFromChart drops one
 * FPL when no strategy is left. The instance method manageFplOnChart does the same job on an
 * AddedSubgraphModel, adding or removing FPL entries there. An FPL is recognized by its
 * calculate-settings id, and a strategy by ChartingScript.isStrategy in lists or by
 * IndicatorType.STRATEGY in the model.
 */
package com.fenvetro.toschart.config;

import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.toschart.control.addedscriptscontrol.AddedSubgraphModel;
import com.fenvetro.toschart.control.addedscriptscontrol.StudyModelItem;
import com.fenvetro.toschart.control.addedscriptscontrol.SubgraphModel;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartingScript;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.elstudies.CompiledStudy;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class contains logic related to function of adding/removing FPL from chart together
 * with Strategies.
 */
public class FplStrategyLogic {

    /**
     * Used only to build the FPL study on the instance path.
     */
    private final ChartContext chartContext;
    private final AddedSubgraphModel addedSubgraphModel;

    FplStrategyLogic(AddedSubgraphModel indicatorAddedSubgraphModel, ChartContext chartContext) {
        this.addedSubgraphModel = indicatorAddedSubgraphModel;
        this.chartContext = chartContext;
    }

    /**
     * Resolves the predefined "FloatingPL" script in this context and applies the user's saved
     * defaults. The cast assumes resolveStudy returns a Study for this script.
     */
    private static Study createFplStudy(ChartContext chartContext) {
        ScriptEssence fplStudyEssence = GuiUtils.getPreDefinedScript("FloatingPL");
        Study study = (Study) CompiledStudy.resolveStudy(fplStudyEssence, chartContext);
        study.applyUserDefaults();
        return study;
    }

    /**
     * Method try to add FPL study to chart. FPL added only in case of if following:
     *   1. "Show FPL with Strategy" checked in global settings
     *   2. There is no FPL on chart
     *   3. There is at least one strategy on chart
     * @param indicators Indicators to check; FPL is added to this list.
     * @return the same list passed as parameter, containing all of original indicators
     *         plus FPL indicator if it was added.
     */
    public static List<Indicator> addFplStudyTo(List<Indicator> indicators, ChartContext chartContext) {
        // The setting is checked first, so the list is not scanned while binding is off. When all
        // three conditions hold, the passed list itself is changed.
        if (isFplBindingSwitchedOn(chartContext) && !isFplAddedTo(indicators) && isStrategyAddedTo(indicators)) {
            indicators.add(createFplStudy(chartContext));
        }
        return indicators;
    }

    /**
     * Method try to remove FPL from chart in case of following:
     *  1. "Show FPL with Strategy" checked in global settings
     *  2. There is FPL on chart
     *  3. There is no more strategies on chart
     * @param chart Chart with chart context
     */
    public static void removeFplFromChart(Chart chart) {
        final ChartContext chartContext = chart.getContext();
        List<Indicator> chartIndicators = chart.takeIndicators();
        boolean noStrategiesAnyMore = !isStrategyAddedTo(chartIndicators);
        if (isFplBindingSwitchedOn(chartContext) &&
                isFplAddedTo(chartIndicators) &&
                noStrategiesAnyMore) {
            // Only the first FPL found is removed; with [FPL1, FPL2] and no strategy, FPL1 goes
            // and FPL2 stays.
            Indicator firstFplIndicator = getFplIndicatorsFrom(chartIndicators).get(0);
            chart.removeIndicator(firstFplIndicator);
        }
    }

    private static boolean isFplBindingSwitchedOn(ChartContext chartContext) {
        return chartContext.getStyleSettings().isBindFplWithStrategies();
    }

    /**
     * The caller passes the setting rather than having it read here.
     */
    void manageFplOnChart(boolean isFplBindingSwitchedOn) {
        if(!isFplBindingSwitchedOn)
            return;

        // Only subgraph 0 is scanned for strategies; a strategy in any other subgraph is not
        // counted.
        final SubgraphModel symbolSubgraph = addedSubgraphModel.getElementAt(0);
        final int indicatorsOnSymbol = symbolSubgraph.getSize();
        boolean strategyAdded = false;
        for (int i = 0; i < indicatorsOnSymbol; i++) {
            // Uses |= without breaking, so the scan always visits every indicator and ends true if
            // any one is a strategy.
            strategyAdded |= symbolSubgraph.getElementAt(i).getValue().getType() == IndicatorType.STRATEGY;
        }

        // With no strategy, every FPL in every subgraph is removed, not just the first.
        if (!strategyAdded) {
            removeAllFplFromAddedIndicators();
            return;
        }

        // adding FPL
        if(isFplAdded())  {
            return;
        }
        addFplToAddedIndicators();
    }

    /**
     * Removing an entry shifts later ones down, so j-- and indicatorAmount-- make the same index
     * be checked again. If the model shrinks, i-- makes the outer loop revisit index i and the
     * bound is refreshed. For example, with subgraphs [A holding only an FPL, B], removing the FPL
     * drops the size from 2 to 1, and i goes from 0 to -1 and back to 0, so B is still scanned.
     */
    private void removeAllFplFromAddedIndicators() {
        int subgraphAmount = addedSubgraphModel.getSize();
        for (int i = 0; i < subgraphAmount; i++) {
            SubgraphModel subgraphModel = addedSubgraphModel.getElementAt(i);
            int indicatorAmount = subgraphModel.getSize();
            for(int j = 0; j < indicatorAmount; j++) {
                StudyModelItem studyModel = subgraphModel.getElementAt(j);
                if(isIndicatorNameFpl(studyModel.getValue())) {
                    addedSubgraphModel.removeIndicator(studyModel.getValue());
                    indicatorAmount--;
                    j--;
                    if ((addedSubgraphModel.getSize()) < subgraphAmount){
                        i--;
                        subgraphAmount = addedSubgraphModel.getSize();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Checks all subgraphs, not just the symbol subgraph, and stops at the first match.
     */
    private boolean isFplAdded() {
        int subgraphAmount = addedSubgraphModel.getSize();
        for (int i = 0; i < subgraphAmount; i++) {
            SubgraphModel subgraphModel = addedSubgraphModel.getElementAt(i);
            int indicatorAmount = subgraphModel.getSize();
            for(int j = 0; j < indicatorAmount; j++) {
                StudyModelItem studyModel = subgraphModel.getElementAt(j);
                if(isIndicatorNameFpl(studyModel.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addFplToAddedIndicators() {
        // Lets the model choose the subgraph instead of forcing subgraph 0.
        addedSubgraphModel.addToPreferredSubgraph(createFplIndicator());
    }

    private Study createFplIndicator() {
        return createFplStudy(chartContext);
    }

    /**
     * Indicators that are not ChartingScript instances can never count as strategies.
     */
    private static boolean isStrategyAddedTo(Collection<Indicator> indicators) {
        for (Indicator indicator : indicators) {
            if (!(indicator instanceof ChartingScript))
                continue;
            ChartingScript chartingScript = (ChartingScript) indicator;
            if (chartingScript.isStrategy()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFplAddedTo(Collection<Indicator> indicators) {
        return !getFplIndicatorsFrom(indicators).isEmpty();
    }

    /**
     * Keeps list order, which sets which FPL removeFplFromChart treats as first.
     */
    private static List<Indicator> getFplIndicatorsFrom(Collection<Indicator> originIndicators) {
        List<Indicator> result = new ArrayList<Indicator>();
        for (Indicator indicator : originIndicators) {
            if (isIndicatorNameFpl(indicator.getIndicatorModel())) {
                result.add(indicator);
            }
        }
        return result;
    }

    /**
     * Must match the script name used in createFplStudy; if only one of them changes, added FPL
     * studies are no longer recognized or removed.
     */
    private static boolean isIndicatorNameFpl(ThinkscriptIndicatorModel model) {
        return model.getCalculateSettings().getId().equals("FloatingPL");
    }
}
