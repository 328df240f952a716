/*
 * Each of three constants maps to a fixed lowercase key; getKey gives the key and findByKey does
 * the reverse lookup, failing on unknown keys.
 */
package com.fenvetro.toschart.facade;

import org.jetbrains.annotations.NonNls;

@Deprecated
public enum DrawingSynchronizationType {
    MERGE("merge"),
    REPLACE("replace"),
    AUTO("auto");

    private final String key;

    DrawingSynchronizationType(@NonNls String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Linear scan of values() with case-sensitive equals, so "Merge" or a null key matches nothing
     * and ends in IllegalArgumentException.
     */
    public static DrawingSynchronizationType findByKey(String key) {
        for (DrawingSynchronizationType type : values()) {
            if (type.getKey().equals(key))
                return type;
        }
        throw new IllegalArgumentException("No enum const for key \"" + key + "\"");
    }
}
