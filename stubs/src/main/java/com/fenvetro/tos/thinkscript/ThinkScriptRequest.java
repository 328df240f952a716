// Stand-in for a request of a condition to the thinkScript engine (alerts, orders).
package com.fenvetro.tos.thinkscript;

import org.jetbrains.annotations.Nullable;

/**
 * A condition as an alert or order keeps it: its formula.
 */
public class ThinkScriptRequest {
    private final String formula;

    public ThinkScriptRequest(String formula) {
        this.formula = formula;
    }

    /** The request of a stored condition, or null when it holds no formula. */
    @Nullable
    public static ThinkScriptRequest parse(String text) {
        if (text == null || text.trim().isEmpty())
            return null;
        return new ThinkScriptRequest(text.trim());
    }

    public String getFormula() {
        return formula;
    }
}
