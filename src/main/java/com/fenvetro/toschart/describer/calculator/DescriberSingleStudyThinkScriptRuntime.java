package com.fenvetro.toschart.describer.calculator;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.CoreApiImpl;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.version.VersionFamily;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Describer ThinkScript runtime for one single study.
 *
 * <p>The class uses ThinkScript {@link TimeMachine} registered in the data repository of the core api,
 * and {@link ScriptPublicApi} to provide bars data
 * and {@link IBasePlot} values respectively.</p>
 *
 */
public final class DescriberSingleStudyThinkScriptRuntime {

    private final ITimeMachine tm;
    private final ThinkScriptCalculator calculator;
    private final ScriptPublicApi scriptPublicApi;

    DescriberSingleStudyThinkScriptRuntime(CoreApiImpl coreApi, ThinkScriptCalculator calculator, ScriptPublicApi scriptPublicApi,
                                           CompositeCandleSymbol symbol, ChartRange range) {
        ChartAggregationPeriod period = coreApi.getAggregationPeriod();

        this.calculator = calculator;
        this.scriptPublicApi = scriptPublicApi;
        // The time machine is registered in the core API's data repository under (symbol, period).
        // This is how the calculator reaches the bars added in withHistoricalData.
        tm = new TimeMachine(new Data(coreApi.getSymbol(), period, new VersionFamily()), range);
        TimeMachineSubscription key = new TimeMachineSubscription(symbol, coreApi.getAggregationPeriod());
        coreApi.getDataRepository().addTimeMachine(key, tm);
    }

    /**
     * Returns the bar count the study's past-offset logic asks for.
     */
    public int getPastOffset() {
        return scriptPublicApi.getIPastOffsetLogic().getDesirableBarCount();
    }

    /**
     * Calculates plot values for given {@code historicalData}.
     *
     * @param historicalData to calculate plots values
     * @return {@link IBasePlot} names mapped to their values
     */
    public Map<String, Double> withHistoricalData(List<MIRecord> historicalData) {
        // Records accumulate in the same time machine across calls. calculateAll then recalculates
        // every study on the shared calculator.
        tm.addRecords(historicalData);
        calculator.calculateAll();
        return gatherPlots(scriptPublicApi);
    }

    private static Map<String, Double> gatherPlots(final ScriptPublicApi scriptPublicApi) {
        // Only each plot's value at the last calculated bar is returned; earlier bars are not
        // reported.
        final int last = scriptPublicApi.takeLastCalculatedIndex();
        return scriptPublicApi.providePlots().stream()
            .collect(Collectors.toMap(
                IBasePlot::getName,
                plot -> plot.takeValue(last),
                (f, s) -> { // not valid case duplicate thinkScript plot names in one think script
                    // The map compares names ignoring case, so "Value" and "value" also count as
                    // duplicates. They raise an error instead of one overwriting the other.
                    throw new IllegalStateException("duplicate thinkScript plots");
                },
                () -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))); // use case insensitive name matching
    }
}
