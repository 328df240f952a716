/*
 * Names the supported classic pattern kinds, each with a display name and a short persistence id.
 * toString returns the display name, and fromString parses any of three forms back to a constant,
 * so the two round-trip.
 */
package com.fenvetro.toschart.patterns.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Classic pattern name model
 */
public enum ClassicPatternName implements AnyPatternName {

    ASCENDING_TRIANGLE("Ascending Triangle", "AT"),
    DESCENDING_TRIANGLE("Descending Triangle", "DT"),
    CHANNEL_UP("Channel Up", "CU"),
    CHANNEL_DOWN("Channel Down", "CD"),
    FALLING_WEDGE("Falling Wedge", "FW"),
    RISING_WEDGE("Rising Wedge", "RW"),
    HEAD_AND_SHOULDERS("Head and Shoulders", "HS"),
    INVERSE_HEAD_AND_SHOULDERS("Inverse Head and Shoulders", "IHS"),
    RECTANGLE("Rectangle", "R"),
    TRIANGLE("Triangle", "T"),
    TRIPLE_TOP("Triple Top", "TT"),
    TRIPLE_BOTTOM("Triple Bottom", "TB"),
    DOUBLE_TOP("Double Top", "DOT"),
    DOUBLE_BOTTOM("Double Bottom", "DOB"),
    FLAG("Flag", "F"),
    PENNANT("Pennant", "P");

    private final String name;
    private final String persistenceId;

    ClassicPatternName(String name, String persistenceId) {
        this.name = name;
        this.persistenceId = persistenceId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPersistenceId() {
        return persistenceId;
    }

    /**
     * Tries constants in declaration order, and for each compares, ignoring case, the display
     * name, then the persistence id, then the constant name. For example, "hs", "Head and
     * Shoulders" and "head_and_shoulders" all give HEAD_AND_SHOULDERS. Returns null when nothing
     * matches; a null argument throws on the first comparison.
     */
    @Nullable
    public static ClassicPatternName fromString(@NotNull final String serializedPatternName) {
        for (ClassicPatternName patternName : values()) {
            if (serializedPatternName.equalsIgnoreCase(patternName.getName())) {
                return patternName;
            }
            if (serializedPatternName.equalsIgnoreCase(patternName.getPersistenceId())) {
                return patternName;
            }
            if (serializedPatternName.equalsIgnoreCase(patternName.name())) {
                return patternName;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
