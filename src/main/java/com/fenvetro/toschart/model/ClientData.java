/*
 * Serves fundamental data for a bar series and passes every type through unchanged, except HIGH,
 * LOW, OPEN and CLOSE. When the contract change manager supports adjusting for this symbol and
 * period, those four are wrapped in holders that share one per-bar offset array. That support is
 * fixed in the constructor, which only then creates the holder map and registers the object as a
 * chart event listener; dispose removes the listener. The offset array is built lazily on the
 * first corrected request. It is rebuilt and pushed into all four holders on non-incremental data
 * changes and on the adjust setting event.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.TimeSource;
import com.fenvetro.tos.thinkscript.version.VersionFamily;
import com.fenvetro.toschart.central.CorrectableData;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.facade.ContractChangeEvent;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.widgets.SettingInfo;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

/**
 * Performs contract change adjusting of chart data.
 * Adjusts high, low, open and close fields of each bar of base data.
 * Correction values are stored and applied when the data is requested via {@link #provide(FundamentalType)}.
 * Corrections are recalculated on non-incremental data changes and when adjust-for-contract-changes is toggled.
 */
public class ClientData extends CorrectableData implements ChartEventListener {
    private final ChartContext context;
    private final boolean supportAdjusting;
    /**
     * Null when adjusting is unsupported; otherwise one holder is created on the first request for
     * each type and then reused.
     */
    private Map<FundamentalType, CorrectableDataHolder> correctedHolders;
    /**
     * Null means no correction: adjusting is off, there are no contract changes, or no bar lies
     * before any change.
     */
    private double[] contractCorrectionCache;

    public ClientData(ChartContext context, ChartAggregationPeriod aggPeriod, String symbol, boolean shouldApplyCorrections, VersionFamily versionFamily) {
        super(aggPeriod, symbol, shouldApplyCorrections, versionFamily);
        this.context = context;

        // Support depends on both symbol and aggregation period and never changes for this
        // instance.
        supportAdjusting = context.getContractChangeManager().isSupportsContractChangeAdjusting(symbol, aggPeriod);
        if (supportAdjusting) {
            correctedHolders = new EnumMap<FundamentalType, CorrectableDataHolder>(FundamentalType.class);
            Chart chart = context.getCommands().getChart();
            chart.addChartEventListener(this);
        }
    }

    @Override
    public IFundamentalDataHolder provide(FundamentalType type) {
        if (!supportAdjusting) {
            return getSrcData(type);
        }

        switch (type) {
            case HIGH:
            case LOW:
            case OPEN:
            case CLOSE:
                return getCorrectedData(type);
            default:
                return getSrcData(type);
        }
    }

    private IFundamentalDataHolder getSrcData(FundamentalType type) {
        return super.provide(type);
    }

    private CorrectableDataHolder getCorrectedData(FundamentalType type) {
        assert supportAdjusting;
        CorrectableDataHolder holder = correctedHolders.get(type);
        if (holder == null) {
            if (contractCorrectionCache == null) {
                recalculateContractChangeCorrections();
            }
            // The holder gets the cache as it is at this moment, possibly null; later
            // recalculations reach it only through updateCorrections.
            holder = new CorrectableDataHolder(getSrcData(type), contractCorrectionCache);
            correctedHolders.put(type, holder);
        }
        return holder;
    }

    private void recalculateContractChangeCorrections() {
        if (!supportAdjusting || !context.getFuturesStyleSettings().isAdjustForContractChanges()) {
            contractCorrectionCache = null;
            return;
        }

        List<ContractChangeEvent> contractChanges = getContractChangeEvents();
        if (contractChanges == null || contractChanges.isEmpty()) {
            contractCorrectionCache = null;
            return;
        }
        contractCorrectionCache = calculateCorrections(getSize(), contractChanges, getSrcData(FundamentalType.OPEN),
                getSrcData(FundamentalType.CLOSE), this);
    }


    private List<ContractChangeEvent> getContractChangeEvents() {
        // Off the event dispatch thread the read is queued with invokeLater and the caller blocks
        // in join until it runs; a failure in the read surfaces as a CompletionException.
        if (SwingUtilities.isEventDispatchThread()) {
            return context.getContractChangeManager().getCurrentContractChanges();
        } else {
            // contract changes are read on the event dispatch thread
            CompletableFuture<List<ContractChangeEvent>> future = CompletableFuture
                    .supplyAsync(() -> context.getContractChangeManager().getCurrentContractChanges(),
                            SwingUtilities::invokeLater);
            return future.join();
        }
    }

    /**
     * Expects contractChanges ordered newest first, since bars are walked from the last to the
     * first and the change index only advances.
     */
    private static double[] calculateCorrections(int dataSize, List<ContractChangeEvent> contractChanges,
                                                 IFundamentalDataHolder open, IFundamentalDataHolder close, TimeSource time) {
        double[] corrections = new double[dataSize];
        int curContractChangeIndex = 0;
        boolean hasCorrections = false;

        for (int i = dataSize - 1; i >= 0; i--) {
            // Once every change is used the threshold becomes 0, so all remaining bars count as
            // real data and copy the accumulated correction.
            long curContractChangeTime = curContractChangeIndex < contractChanges.size() ? contractChanges.get(curContractChangeIndex).getTime() : 0;

            long barTime = time.getTime(i);
            if (barTime >= curContractChangeTime) {  // real data bar
                // keep the correction accumulated for the following bar
                if (i != dataSize - 1) {
                    corrections[i] = corrections[i + 1];
                }
            } else {
                hasCorrections = true;
                // correct for contract change
                if (i == dataSize - 1) {
                    // the last bar precedes the contract change: skip the change without correcting the bar
                    curContractChangeIndex++;
                } else {
                    // This offset joins the bar before the change to the next bar and adds the
                    // later bar's offset: with open 105 at i+1, close 100 at i and
                    // corrections[i+1] of 0, corrections[i] is 5, and every older bar then
                    // inherits 5 until the next change.
                    corrections[i] = open.take(i + 1) - close.take(i) + corrections[i + 1];
                    curContractChangeIndex++;
                }
            }
        }
        // Null rather than an all-zero array when no bar predates a change.
        return hasCorrections ? corrections : null;
    }

    private void updateCorrectionsInPlots() {
        // Recalculation comes first, so the holders, including any that getCorrectedData creates
        // here, all receive the new array.
        recalculateContractChangeCorrections();
        // signal corrected changes
        getCorrectedData(FundamentalType.HIGH).updateCorrections(contractCorrectionCache);
        getCorrectedData(FundamentalType.LOW).updateCorrections(contractCorrectionCache);
        getCorrectedData(FundamentalType.OPEN).updateCorrections(contractCorrectionCache);
        getCorrectedData(FundamentalType.CLOSE).updateCorrections(contractCorrectionCache);
    }

    @Override
    protected void onDataChanged(int new_changed_from) {
        // Incremental changes keep the existing corrections; other changes rebuild them before the
        // superclass handles the change.
        if (supportAdjusting && !isIncrementalChange(new_changed_from)) {
            updateCorrectionsInPlots();
        }
        super.onDataChanged(new_changed_from);
    }


    @Override
    public void handleEvent(ChartEvent event) {
        if (event.getEventType() != ChartEventType.SETTING_CHANGED)
            return;

        Object eventData = event.getEventData();
        if (eventData == null || !(eventData instanceof SettingInfo) || !supportAdjusting)
            return;

        SettingInfo info = (SettingInfo) eventData;
        if (info != SettingInfo.ADJUST_FOR_CONTRACT_CHANGES)
            return;

        // With no bars there is nothing to correct, and no data recalculation is requested.
        boolean emptyData = getSize() == 0;
        if (emptyData) {
            return;
        }

        // recompute corrections and pass them to the corrected holders
        updateCorrectionsInPlots();

        // Notify dependent entities about data change (should actualize dependent plots)
        context.getDataProvider().recalculateData();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (supportAdjusting) {
            Chart chart = context.getCommands().getChart();
            // A null chart skips listener removal.
            if (chart != null)
                chart.removeChartEventListener(this);
        }
    }

}
