/*
 * Immutable change notice carrying the first changed index; FULL_UPDATE is a shared sentinel
 * recognised by identity, so a new event built with Integer.MIN_VALUE is not a full update.
 */
package com.fenvetro.toschart.central;

public class DataChangeEvent {

    public static final DataChangeEvent FULL_UPDATE = new DataChangeEvent(Integer.MIN_VALUE);

    private final int changedFrom;

    public DataChangeEvent(int changedFrom) {
        this.changedFrom = changedFrom;
    }

    public int getChangedFrom() {
        return changedFrom;
    }

    public boolean isFullUpdate() {
        return this == FULL_UPDATE;
    }
}
