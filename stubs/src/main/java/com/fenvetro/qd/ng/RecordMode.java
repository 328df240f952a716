// Stand-in for the QD record mode of the market-data platform.
package com.fenvetro.qd.ng;

/**
 * What a record buffer or cursor carries: data or subscription, with or without event flags.
 */
public final class RecordMode {
    public static final RecordMode DATA = new RecordMode("DATA", false);
    public static final RecordMode FLAGGED_DATA = new RecordMode("FLAGGED_DATA", true);
    public static final RecordMode SUBSCRIPTION = new RecordMode("SUBSCRIPTION", false);
    public static final RecordMode HISTORY_SUBSCRIPTION = new RecordMode("HISTORY_SUBSCRIPTION", false);

    private final String name;
    private final boolean eventFlags;

    private RecordMode(String name, boolean eventFlags) {
        this.name = name;
        this.eventFlags = eventFlags;
    }

    public boolean hasEventFlags() {
        return eventFlags;
    }

    @Override
    public String toString() {
        return name;
    }
}
