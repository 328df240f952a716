// Stand-in for the thinkScript engine's listener of a subscribed time machine.
package com.fenvetro.tos.thinkscript.runtime;

/**
 * Told when the time machine of a subscription is created or replaced.
 */
public interface TimeMachineUpdateListener<T extends ITimeMachine> {
    void onTimeMachineUpdate(TimeMachineSubscription key, T timeMachine);
}
