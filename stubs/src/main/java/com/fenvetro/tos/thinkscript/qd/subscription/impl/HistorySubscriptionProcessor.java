// Stand-in for the thinkScript engine's QD history subscription of a candle subscription.
package com.fenvetro.tos.thinkscript.qd.subscription.impl;

import com.dxfeed.event.candle.CandleSymbol;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.thinkscript.qd.subscription.SubscriptionProcessor;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;

/**
 * Subscribes the agent to the candle record of the subscription for its symbol (with the period when the record
 * is the generic candle record) since its begin date, and to the corporate actions of its base symbol.
 */
public class HistorySubscriptionProcessor implements SubscriptionProcessor {
    @Override
    public void subscribe(DataRecordImpl record, TradeHistorySubscription subscription, QDAgent agent) {
        RecordBuffer sb = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        String symbol = ChartSymbolUtil.getRequiredSymbol(subscription.getCompositeSymbol(), record);
        // A period record names its period; for the generic candle record the period is in the symbol.
        if (!(record instanceof TradeHistoryRecord))
            symbol = CandleSymbol.valueOf(symbol, subscription.getAggregationPeriod().getPeriod()).toString();
        long since = Math.max(0, subscription.getBeginDate());
        record.subscribe(sb, symbol, since);
        String base = subscription.getBaseSymbol();
        SplitHistoryRecord.getInstance().subscribe(sb, base, since);
        DividendHistoryRecord.getInstance().subscribe(sb, base, since);
        EarningsHistoryRecord.getInstance().subscribe(sb, base, since);
        ConferenceCallHistoryRecord.getInstance().subscribe(sb, base, since);
        agent.setSubscription(sb);
    }

    /** Nothing to do: the agent of the subscription is closed by its data source. */
    @Override
    public void unsubscribe(TradeHistorySubscription subscription) {
    }
}
