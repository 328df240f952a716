package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.runtime.SubscriptionListener;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineRepository;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.toschart.central.CorrectableTimeMachine;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple Listener for checking whether subscriptions have changed and the chart needs a resubscription
 */
public class ResubscriptionNotifier implements SubscriptionListener {

    /**
     * Highest historical offset seen for each subscription; lookups rely on the subscription's
     * equals and hashCode.
     */
    private final Map<TimeMachineSubscription, Integer> currentSubscriptionDepth = new HashMap<>();

    private final TimeMachineRepository<CorrectableTimeMachine> timeMachineRepository;

    private final ChartContext context;

    /**
     * @param context                chart context
     * @param timeMachineRepository repository containing all active subscriptions
     *                                to check the whole subscription set after any change
     */
    public ResubscriptionNotifier(ChartContext context,
                                  TimeMachineRepository<CorrectableTimeMachine> timeMachineRepository) {
        this.timeMachineRepository = timeMachineRepository;
        this.context = context;
    }

    @Override
    public void onSubscription(TimeMachineSubscription subscription) {
        // only a new subscription or a deeper historical offset requires resubscription
        Integer currentDepth = currentSubscriptionDepth.get(subscription);
        // A subscription with an equal or smaller offset changes nothing, so a tracked depth never
        // decreases.
        if (currentDepth == null || currentDepth < subscription.getHistoricalOffset()) {
            currentSubscriptionDepth.put(subscription, subscription.getHistoricalOffset());
            context.setNeedResubscription(true);
        }
    }

    @Override
    public void onUnSubscription(TimeMachineSubscription subscription) {
        // keeps the tracked depths in sync with the repository's subscriptions
        if (!timeMachineRepository.getAllSubscriptions().contains(subscription)) {
            context.setNeedResubscription(true);
            currentSubscriptionDepth.remove(subscription);
        }
    }
}
