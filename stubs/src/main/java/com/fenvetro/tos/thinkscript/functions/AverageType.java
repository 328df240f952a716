// Stand-in for the moving average types of the thinkScript engine.
package com.fenvetro.tos.thinkscript.functions;

import org.jetbrains.annotations.Nullable;

/**
 * The kinds of moving averages of <code>MovingAverage</code>.
 */
public enum AverageType {
    SIMPLE,
    EXPONENTIAL,
    WEIGHTED,
    WILDERS,
    HULL;

    /** The type of that name in any case, with or without the <code>AverageType.</code> prefix, or null. */
    @Nullable
    public static AverageType findByName(String name) {
        if (name == null)
            return null;
        String shortName = name.substring(name.lastIndexOf('.') + 1).trim();
        for (AverageType type : values()) {
            if (type.name().equalsIgnoreCase(shortName))
                return type;
        }
        return null;
    }
}
