/*
 * Tracks the largest desirable bar count requested by a group of scripts. calculate resets the
 * value to zero and raises it to the maximum over each script's past-offset logic. requestIfNeeded
 * can also be called on its own and only ever raises the stored value.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.IPastOffsetLogic;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;

public class HistoricalBarsState {

    private static final Logging log = Logging.getLogging(HistoricalBarsState.class);

    private int current;

    static {
        log.configureDebugEnabled(false);
    }

    private void request(int historicalOffset)  {
        current = historicalOffset;
    }

    public <X extends ScriptPublicApi> void calculate(Iterable<X> scripts) {
        current = 0;
        for (X script : scripts) {
            requestIfNeeded(script.getIPastOffsetLogic());
        }
    }

    public void requestIfNeeded(IPastOffsetLogic logic) {
        int historicalOffset = historicalOffset(logic);
        // Only a larger offset replaces the current one. Example: with current at 100, offsets 50
        // and then 200 leave 200.
        if (historicalOffset > current) {
            request(historicalOffset);
        }
    }

    private static int historicalOffset(IPastOffsetLogic logic) {
        return logic.getDesirableBarCount();
    }

    public int getCurrent() {
        return current;
    }
}
