/*
 * Represents an unbounded range through one shared instance whose interval runs from
 * Long.MIN_VALUE to the given last time, keeping every earlier point. NAME is declared after
 * INSTANCE, so it is still null while the constructor runs and is read only later, in getName.
 */
package com.fenvetro.toschart.fred.dataprovider.range;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.util.Pair;

import org.jetbrains.annotations.NonNls;

public class InfiniteTimeRange implements TimeRange {

    public static final InfiniteTimeRange INSTANCE = new InfiniteTimeRange();

    private InfiniteTimeRange() {
    }

    @Override
    public Pair<Long, Long> createInterval(long lastTime) {
        return new Pair<>(Long.MIN_VALUE, lastTime);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    @NonNls
    public String toString() {
        return "InfiniteTimeRange";
    }

    private static final String NAME = LocalizerHook.getString_u("toschart.fred.dataprovider.range.InfiniteTimeRange.Name", "Max");
}
