/*
 * Loopbacks that report the same right expansion, set at construction, no matter the last time or
 * time calculator, and ignore base data changes.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.dataprovider.LongSeq;

public class FixedRightExpansionLoopbacks implements AdditionalDataProviderLoopbacks {

    /**
     * Shared instance that asks for no right expansion.
     */
    public static final AdditionalDataProviderLoopbacks NO_EXPANSION = new FixedRightExpansionLoopbacks(0);

    private final int expansion;

    /**
     * @param expansion the right expansion always reported
     */
    public FixedRightExpansionLoopbacks(int expansion) {
        this.expansion = expansion;
    }

    @Override
    public int getWantedRightExpansion(long lastTimeUnixSeconds, FakeTimeCalculator fakeTimeCalculator) {
        return expansion;
    }

    @Override
    public void baseDataChanged(int from, LongSeq timeSeq) {
    }

}
