/*
 * Template for building correctable time machines. createMiData is final: it delegates to
 * internalCreate, then attaches the listener given to setListener when one is present. The
 * listener is read at each creation, so changing it affects only machines created afterwards.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.tos.thinkscript.qd.TimeMachineBuilder;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.runtime.TSDataListener;

public abstract class TimeMachineBuilderWithListener implements TimeMachineBuilder<CorrectableTimeMachine> {
    protected TSDataListener listener;

    @Override
    public final CorrectableTimeMachine createMiData(TradeHistorySubscription subscription, DataContext dataContext) {
        CorrectableTimeMachine result = internalCreate(subscription, dataContext);
        if (listener != null)
            result.addMiDataListener(listener);
        return result;
    }

    protected abstract CorrectableTimeMachine internalCreate(TradeHistorySubscription subscription,
        DataContext dataContext);

    public void setListener(TSDataListener listener) {
        this.listener = listener;
    }
}
