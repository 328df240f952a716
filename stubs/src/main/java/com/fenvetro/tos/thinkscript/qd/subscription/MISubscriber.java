// Stand-in for the thinkScript engine's subscriber of the main bars of a chart.
package com.fenvetro.tos.thinkscript.qd.subscription;

import com.fenvetro.tos.thinkscript.runtime.TimeMachine;

/**
 * Who asked for the bars of a subscription and is handed its time machine.
 */
public interface MISubscriber {
    void updateMiData(TimeMachine timeMachine);
}
