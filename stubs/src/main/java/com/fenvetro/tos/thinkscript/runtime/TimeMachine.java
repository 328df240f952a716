// Stand-in for the thinkScript engine's time machine over a data set.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;

import java.util.List;

/**
 * The bars of a {@link Data} set requested for a chart range (the range is where the bars begin; the data set
 * holds what its subscription brought).
 */
public class TimeMachine implements ITimeMachine {
    private final Data data;
    private final int historicalBarsCount;

    public TimeMachine(Data data, ChartRange range) {
        this(data, 0, range);
    }

    public TimeMachine(Data data, int historicalBarsCount, ChartRange range) {
        this.data = data;
        this.historicalBarsCount = historicalBarsCount;
    }

    /**
     * The begin date moved back by the length of the given number of bars of the period.
     */
    public static long shiftBeginDate(ChartAggregationPeriod period, long beginDate, int barsCount) {
        if (barsCount <= 0)
            return beginDate;
        @SuppressWarnings("deprecation")
        long periodMillis = period.getValue();
        return beginDate - periodMillis * barsCount;
    }

    public Data getData() {
        return data;
    }

    public String takeName() {
        return data.takeName();
    }

    public void dispose() {
        data.dispose();
    }

    @Override
    public int getSize() {
        return data.getSize();
    }

    @Override
    public int size() {
        return data.getSize();
    }

    @Override
    public long getTime(int index) {
        return data.getTime(index);
    }

    @Override
    public IFundamentalDataHolder provide(FundamentalType type) {
        return getData().provide(type);
    }

    @Override
    public void addRecords(List<MIRecord> records) {
        getData().addRecords(records);
    }

    @Override
    public void addMiDataListener(TSDataListener listener) {
        data.addMiDataListener(listener);
    }

    @Override
    public void removeMiDataListener(TSDataListener listener) {
        data.removeMiDataListener(listener);
    }

    @Override
    public boolean isHasError() {
        return data.isHasError();
    }

    @Override
    public int getHistoricalBarsCount() {
        return historicalBarsCount;
    }

    @Override
    public ICorpActionHolder provideSplitActions() {
        return data.provideSplitActions();
    }

    @Override
    public ICorpActionHolder provideDividendActions() {
        return data.provideDividendActions();
    }

    @Override
    public ICorpActionHolder provideEarningsActions() {
        return data.provideEarningsActions();
    }

    @Override
    public ICorpActionHolder provideConferenceCallActions() {
        return data.provideConferenceCallActions();
    }

    @Override
    public String toString() {
        return "TimeMachine{" + takeName() + ", " + data.getAggregationPeriod() + ", size=" + getSize() + "}";
    }
}
