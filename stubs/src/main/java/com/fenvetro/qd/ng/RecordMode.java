// Stand-in for the QD record mode of the market-data platform.
package com.fenvetro.qd.ng;

/**
 * What a record buffer or cursor carries: data or subscription, with or without event flags.
 */
public final class RecordMode {
    public static final RecordMode DATA = new RecordMode("DATA", false, false);
    public static final RecordMode FLAGGED_DATA = new RecordMode("FLAGGED_DATA", true, false);
    public static final RecordMode SUBSCRIPTION = new RecordMode("SUBSCRIPTION", false, true);
    public static final RecordMode HISTORY_SUBSCRIPTION = new RecordMode("HISTORY_SUBSCRIPTION", false, true);

    private final String name;
    private final boolean eventFlags;
    private final boolean subscription;

    private RecordMode(String name, boolean eventFlags, boolean subscription) {
        this.name = name;
        this.eventFlags = eventFlags;
        this.subscription = subscription;
    }

    public boolean hasEventFlags() {
        return eventFlags;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public boolean isData() {
        return !subscription;
    }

    @Override
    public String toString() {
        return name;
    }
}
