// Stand-in for the converter of old Stochastic inputs of the thinkScript engine.
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.functions.AverageType;

/**
 * Old Stochastic studies kept their average type as a number; it is now the name of an {@link AverageType}.
 */
public final class StochasticFixer {
    private StochasticFixer() {
    }

    /** The average type name for an old number (its ordinal); SIMPLE for an unknown one. */
    public static String translateToEnum(int oldValue) {
        AverageType[] values = AverageType.values();
        return (oldValue >= 0 && oldValue < values.length ? values[oldValue] : AverageType.SIMPLE).name();
    }
}
