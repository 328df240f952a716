/*
 * Turns QD trade execution records for one account into TradeInfo objects and keeps the latest
 * state of each execution, split into buy and sell maps. Each recordsAvailable call drains the
 * provider and merges every record into the maps. It then hands the listener valid-only copies of
 * both sides. The maps live as long as this listener, so every notification covers all records
 * received since the agent was set up, not only the newest batch.
 */
package com.fenvetro.toschart.tradehistory.dataprovider;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordListener;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordProvider;
import com.fenvetro.tos.qdext.records.TradeExecutionHistoryRecord;
import com.fenvetro.toschart.tradehistory.api.TradeInfo;
import com.fenvetro.toschart.tradehistory.api.TradeType;
import com.fenvetro.util.Pair;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

class TradeInfoRecordListener implements RecordListener {

    /**
     * Keyed by (order id, sequence id); a later record with the same key replaces the stored one
     * only while the stored one is valid.
     */
    private final Map<Pair<Long, Integer>, TradeInfo> buy = new HashMap<>();
    private final Map<Pair<Long, Integer>, TradeInfo> sell = new HashMap<>();
    private final TradeExecutionHistoryRecord tradeExecutionHistoryRecord;
    private final TradeInfoListener tradeInfoListener;
    /**
     * Account of the subscription that is passed to the listener; fetchTradeInfo reads a separate
     * account id from each record.
     */
    private final int accountId;

    TradeInfoRecordListener(TradeExecutionHistoryRecord tradeExecutionHistoryRecord, TradeInfoListener tradeInfoListener, int accountId) {
        this.tradeExecutionHistoryRecord = tradeExecutionHistoryRecord;
        this.tradeInfoListener = tradeInfoListener;
        this.accountId = accountId;
    }

    @Override
    public void recordsAvailable(RecordProvider provider) {
        RecordBuffer recordBuffer = new RecordBuffer(RecordMode.DATA);
        provider.retrieve(recordBuffer);
        while (recordBuffer.hasNext()) {
            RecordCursor next = recordBuffer.next();
            TradeInfo tradeInfo = fetchTradeInfo(next);
            // Every type other than BUY is stored with the sells.
            if (tradeInfo.getType() == TradeType.BUY) {
                processRecord(tradeInfo, buy);
            } else {
                processRecord(tradeInfo, sell);
            }
        }
        recordBuffer.clear();
        // The listener is called once per callback, even when no records were retrieved.
        onDataUpdated();
    }

    /**
     * Once an invalid record is stored for a key, later records for that key are ignored. Example:
     * a valid A, then an invalid B, then a valid C for one key leaves B stored, so the execution
     * is filtered out.
     */
    private static void processRecord(TradeInfo record, Map<Pair<Long, Integer>, TradeInfo> storage) {
        Pair<Long, Integer> key = new Pair<>(record.getOrderId(), record.getSequenceId());
        if (storage.containsKey(key)) {
            TradeInfo storedRecord = storage.get(key);
            if (storedRecord.isValid()) {
                storage.put(key, record);
            }
        } else {
            storage.put(key, record);
        }
    }

    private TradeInfo fetchTradeInfo(RecordCursor qdRecord) {
        long time = tradeExecutionHistoryRecord.getTime(qdRecord);
        double price = tradeExecutionHistoryRecord.getPrice(qdRecord);
        double quantity = tradeExecutionHistoryRecord.getQuantity(qdRecord);
        String symbol = tradeExecutionHistoryRecord.getSymbol(qdRecord);
        long orderId = tradeExecutionHistoryRecord.getOrderId(qdRecord);
        int sequence = tradeExecutionHistoryRecord.getSequence(qdRecord);
        boolean isValid = tradeExecutionHistoryRecord.getIsValid(qdRecord);
        int accountId = tradeExecutionHistoryRecord.getAccountId(qdRecord);
        long ticketId = tradeExecutionHistoryRecord.getTicketId(qdRecord);
        return new TradeInfo(quantity, price, time, symbol, orderId, sequence, isValid, accountId, ticketId);
    }

    private void onDataUpdated() {
        tradeInfoListener.onTradeInfoUpdate(accountId, filterValid(buy.values()), filterValid(sell.values()));
    }

    /**
     * Builds a new list of the valid entries and leaves the maps untouched.
     */
    private static Collection<TradeInfo> filterValid(Collection<TradeInfo> source) {
        return source.stream().filter(TradeInfo::isValid).collect(Collectors.toList());
    }

}
