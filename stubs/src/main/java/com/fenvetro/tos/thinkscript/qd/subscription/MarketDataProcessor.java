// Stand-in for the thinkScript engine's delivery of received market data to time machines.
package com.fenvetro.tos.thinkscript.qd.subscription;

import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.qd.IMarketDataProcessor;
import com.fenvetro.tos.thinkscript.qd.subscription.impl.MISubscription;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.MarketDataHolder;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;

import java.util.List;

/**
 * Adds the bars and corporate actions of a holder to the time machine of its subscription in the repository.
 * Data of a subscription that has no time machine (any more) is dropped.
 */
public class MarketDataProcessor implements IMarketDataProcessor {
    private final TimeMachineRepository<? extends TimeMachine> repository;

    public MarketDataProcessor(TimeMachineRepository<? extends TimeMachine> repository) {
        this.repository = repository;
    }

    @Override
    public void processData(MarketDataHolder holder) {
        TradeHistorySubscription subscription = holder.getSubscription();
        TimeMachineSubscription key = subscription instanceof MISubscription
            ? ((MISubscription) subscription).getUnderlyingSubscription()
            : new TimeMachineSubscription(subscription.getCompositeSymbol(), subscription.getAggregationPeriod());
        List<MIRecord> records = holder.takeMiRecords();
        CorpActionsHolder corpActions = holder.takeCorpActions();
        TimeMachine timeMachine = repository.getTimeMachine(key);
        if (timeMachine == null)
            return;
        if (!records.isEmpty())
            timeMachine.addRecords(records);
        timeMachine.getData().addCorpActions(corpActions);
    }
}
