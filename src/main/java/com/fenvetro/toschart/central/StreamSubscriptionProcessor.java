/*
 * Sets the subscription of a given QD agent for one chart subscription. Daily subscriptions get
 * summary, trade and underlying records for the resolved base symbol, and all others get
 * trade-history records. Unsubscribe has an empty body.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.SummaryRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;
import com.fenvetro.tos.thinkscript.qd.subscription.SubscriptionProcessor;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.toschart.util.QDTool;

public class StreamSubscriptionProcessor implements SubscriptionProcessor {
    @Override
    public void subscribe(DataRecordImpl record, TradeHistorySubscription subscription, QDAgent historyAgent) {
        // Checked only when assertions are enabled; otherwise any record type passes through.
        assert record instanceof BaseCandleRecord;
        // The symbol is derived from the composite symbol together with the record, so one
        // subscription can resolve differently for different records.
        String baseSymbol = ChartSymbolUtil.getRequiredSymbol(subscription.getCompositeSymbol(), record);
        RecordBuffer sb = new RecordBuffer(RecordMode.SUBSCRIPTION);
        // The daily test looks at both the record and the full symbol string.
        if (QDTool.isDailySubscription(record, subscription.getCompositeSymbol().getFullSymbol()))
            QDTool.subscribeRecordSet(sb, baseSymbol,
                new DataRecord[] {SummaryRecord.getInstance(), TradeRecord.getInstance(),
                    UnderlyingRecord.getInstance()});
        else
            TradeHistoryRecord.getInstance().subscribe(sb, baseSymbol);
        // The agent receives the whole filled buffer in a single call.
        historyAgent.setSubscription(sb);
    }

    @Override
    public void unsubscribe(TradeHistorySubscription subscription) {}
}
