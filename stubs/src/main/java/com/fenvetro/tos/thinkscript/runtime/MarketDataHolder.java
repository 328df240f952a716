// Stand-in for the thinkScript engine's buffer of market data received for one subscription.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars and corporate actions received for a subscription and not yet handed to its time machine. Filled on the
 * receiving thread and drained on the processing thread.
 */
public class MarketDataHolder {
    private final TradeHistorySubscription subscription;
    private List<MIRecord> miRecords = new ArrayList<>();
    private CorpActionsHolder corpActions = new CorpActionsHolder();

    public MarketDataHolder(TradeHistorySubscription subscription) {
        this.subscription = subscription;
    }

    public TradeHistorySubscription getSubscription() {
        return subscription;
    }

    public synchronized void addMiRecord(MIRecord record) {
        miRecords.add(record);
    }

    /** The holder to add received corporate actions to. */
    public synchronized CorpActionsHolder getCorpActionsHolder() {
        return corpActions;
    }

    /** Orders the waiting bars by time and sequence. */
    public synchronized void sortMiRecords() {
        CorpActionsHolder.sortMiRecords(miRecords);
    }

    /** Takes the waiting bars, ordered. */
    public synchronized List<MIRecord> takeMiRecords() {
        List<MIRecord> result = miRecords;
        miRecords = new ArrayList<>();
        CorpActionsHolder.sortMiRecords(result);
        return result;
    }

    /** Takes the waiting corporate actions. */
    public synchronized CorpActionsHolder takeCorpActions() {
        CorpActionsHolder result = corpActions;
        corpActions = new CorpActionsHolder();
        return result;
    }
}
