/*
 * Callbacks an additional data provider can implement; by default it asks for zero right expansion
 * and ignores base data changes.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.dataprovider.LongSeq;

public interface AdditionalDataProviderLoopbacks {

    default int getWantedRightExpansion(long lastTimeUnixSeconds, FakeTimeCalculator fakeTimeCalculator) {
        return 0;
    }

    default void baseDataChanged(int from, LongSeq timeSeq) {
    }

}
