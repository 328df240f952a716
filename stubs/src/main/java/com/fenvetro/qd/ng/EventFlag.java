// Stand-in for the QD event flags of the market-data platform.
package com.fenvetro.qd.ng;

import java.util.StringJoiner;

/**
 * Flags of history events that mark snapshots and removals.
 */
public enum EventFlag {
    REMOVE_EVENT(0x02),
    SNAPSHOT_BEGIN(0x04),
    SNAPSHOT_END(0x08),
    SNAPSHOT_SNIP(0x10);

    private final int flag;

    EventFlag(int flag) {
        this.flag = flag;
    }

    public int flag() {
        return flag;
    }

    public boolean in(int eventFlags) {
        return (eventFlags & flag) != 0;
    }

    public int set(int eventFlags) {
        return eventFlags | flag;
    }

    /**
     * Formats flags as "0x..." followed by the names of the known ones, e.g. "0x4(SNAPSHOT_BEGIN)".
     */
    public static String formatEventFlags(int eventFlags) {
        StringJoiner sj = new StringJoiner(",", "(", ")");
        for (EventFlag f : values()) {
            if (f.in(eventFlags)) {
                sj.add(f.name());
            }
        }
        return "0x" + Integer.toHexString(eventFlags) + (eventFlags == 0 ? "" : sj.toString());
    }
}
