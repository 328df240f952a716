package com.fenvetro.toschart.patterns.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum FibonacciPatternName implements AnyPatternName {
    GARTLEY("Gartley", "GY"),
    ABCD("ABCD", "ABCD"),
    THREE_DRIVE("3 Drive", "3D"),
    THREE_POINT_EXTENSION("3 Point Extension", "3PE"),
    BUTTERFLY("Butterfly", "BFY"),
    /**
     * Persistence ids are what the Gson adapter stores. Changing one makes previously saved values
     * no longer parse.
     */
    THREE_POINT_RETRACEMENT("3 Point Retracement", "3PR");

    private final String name;
    private final String persistenceId;

    FibonacciPatternName(String name, String persistenceId) {
        this.name = name;
        this.persistenceId = persistenceId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getPersistenceId() {
        return persistenceId;
    }

    /**
     * Finds a FibonacciPatternName matching a given string. The given {@code @serializedPatternName} can be either
     * a normal name, a persistence name or one of enum values.
     *
     * @param serializedPatternName The name of the pattern given as a string
     * @return The corresponding FibonacciPatternName
     */
    @Nullable
    public static FibonacciPatternName fromString(@NotNull String serializedPatternName) {
        // Matching is case-insensitive. Constants are tried in declaration order, and for each one
        // the display name, persistence id and constant name are compared in turn. "3d", "3 Drive"
        // and "three_drive" all give THREE_DRIVE. Returns null when nothing matches, and a null
        // argument throws NullPointerException.
        for (FibonacciPatternName fibonacciPatternName : FibonacciPatternName.values()) {
            if (serializedPatternName.equalsIgnoreCase(fibonacciPatternName.getName()))
                return fibonacciPatternName;
            if (serializedPatternName.equalsIgnoreCase(fibonacciPatternName.getPersistenceId()))
                return fibonacciPatternName;
            if (serializedPatternName.equalsIgnoreCase(fibonacciPatternName.name()))
                return fibonacciPatternName;
        }
        return null;
    }

    @Override
    public String toString() {
        // Returns the display name, so use name() to get the constant identifier.
        return name;
    }
}
