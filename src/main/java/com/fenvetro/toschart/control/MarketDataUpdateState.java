package com.fenvetro.toschart.control;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stores the pending market data updates and merges updates of the same type,
 * keeping the earliest invalidated index for each type.
 */
public final class MarketDataUpdateState {

    private static final Integer FULL_UPDATE_VALUE = 0;
    
    /**
     * Sentinel meaning "no update of this type registered". It is Integer.MAX_VALUE so that
     * Math.min in getFirstUpdatedIndex always prefers any registered index over a missing type.
     */
    public static final int INDEX_IS_NOT_DEFINED = Integer.MAX_VALUE;
    
    public enum UpdateType { 
        HISTORICAL, INCREMENTAL, FULL
    }
    
    private final Map<UpdateType, Integer> updatesToBeDone;

    /**
     * Constructor for a new empty (nothing to do) instance.
     */
    public MarketDataUpdateState() {
        updatesToBeDone = new EnumMap<>(UpdateType.class);
    }

    /**
     * Clear stored updates.
     */
    public void clearState() {
        updatesToBeDone.clear();
    }

    /**
     * Register a new data update or merge it with an existing update of the same type.
     */
    public void registerDataUpdate(UpdateType type, int invalidIndex) {
        final Integer previousInvalidIndex = updatesToBeDone.get(type);
        if (previousInvalidIndex != null) {
            // Merging keeps the smaller index. For example, registering 120 and then 80 stores 80,
            // so everything from the earliest invalidated point is redone.
            invalidIndex = Math.min(previousInvalidIndex, invalidIndex);
        }
        updatesToBeDone.put(type, invalidIndex);
    }

    /**
     * Return the earliest point from the historical and incremental updates.
     */
    public int getFirstUpdatedIndex() {
        // Returns INDEX_IS_NOT_DEFINED when neither type is registered. FULL is not considered
        // here, so check hasFullDataUpdate separately.
        return Math.min(getValue(UpdateType.HISTORICAL), getValue(UpdateType.INCREMENTAL));
    }

    /**
     * Check if a full data update has been registered.
     */
    public boolean hasFullDataUpdate() {
        return updatesToBeDone.containsKey(UpdateType.FULL);
    }

    /**
     * Return the earliest point of an update of a certain type.
     */
    private int getValue(UpdateType type) {
        final Integer i = updatesToBeDone.get(type);
        return i != null ? i : INDEX_IS_NOT_DEFINED;
    }

    /**
     * Register a full reload event to the state.
     */
    public void registerFullDataUpdate() {
        // Shown code checks FULL only by presence and never reads the stored value.
        updatesToBeDone.put(UpdateType.FULL, FULL_UPDATE_VALUE);
    }

}
