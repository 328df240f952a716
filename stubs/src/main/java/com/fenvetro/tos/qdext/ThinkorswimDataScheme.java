// Stand-in for the platform's QD data scheme.
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.HistorySubscriptionFilter;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.tos.qdext.records.ChartQueryRecord;
import com.fenvetro.tos.qdext.records.ChartRecord;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;
import com.fenvetro.tos.qdext.records.NewsRecord;
import com.fenvetro.tos.qdext.records.OptionHistoryRecord;
import com.fenvetro.tos.qdext.records.PortfolioHistoryRecord;
import com.fenvetro.tos.qdext.records.PositionHistoryRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.qdext.records.SummaryRecord;
import com.fenvetro.tos.qdext.records.TradeExecutionHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's scheme: TradeHistory (ticks), the Trade.&lt;period&gt; candle records, Candle,
 * and the market, chart, news, portfolio and corporate-action records.
 */
public class ThinkorswimDataScheme implements DataScheme {
    private static final ThinkorswimDataScheme INSTANCE = new ThinkorswimDataScheme();

    private final SymbolCodec codec = new SymbolCodec();
    private final List<DataRecord> records = new ArrayList<>();
    private final Map<String, DataRecord> recordsByName = new HashMap<>();
    private final HistorySubscriptionFilter historySubscriptionFilter = new ThinkorswimHistorySubscriptionFilter();

    private ThinkorswimDataScheme() {
        add(new TradeHistoryRecord("TradeHistory", 0));
        add(new TradeHistoryRecord("Trade.1min", 60_000L));
        add(new TradeHistoryRecord("Trade.1hour", 3_600_000L));
        add(new TradeHistoryRecord("Trade.Day", 86_400_000L));
        for (DataRecord record : Arrays.asList(CandleRecord.getInstance(), TradeRecord.getInstance(),
            QuoteRecord.getInstance(), SummaryRecord.getInstance(), UnderlyingRecord.getInstance(),
            ChartRecord.getInstance(), ChartQueryRecord.getInstance(), NewsRecord.getInstance(),
            PortfolioHistoryRecord.getInstance(), PositionHistoryRecord.getInstance(),
            FundamentalHistoryRecord.getInstance(), SplitHistoryRecord.getInstance(),
            DividendHistoryRecord.getInstance(), EarningsHistoryRecord.getInstance(),
            ConferenceCallHistoryRecord.getInstance(), OptionHistoryRecord.getInstance(),
            TradeExecutionHistoryRecord.getInstance()))
        {
            add(record);
        }
    }

    public static ThinkorswimDataScheme getInstance() {
        return INSTANCE;
    }

    private void add(DataRecord record) {
        records.add(record);
        recordsByName.put(record.getName(), record);
    }

    @Override
    public SymbolCodec getCodec() {
        return codec;
    }

    @Override
    public int getRecordCount() {
        return records.size();
    }

    @Override
    public DataRecord getRecord(int index) {
        return records.get(index);
    }

    @Override
    public DataRecord findRecordByName(String name) {
        return recordsByName.get(name);
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.isInstance(historySubscriptionFilter) ? serviceClass.cast(historySubscriptionFilter) : null;
    }
}
