// Stand-in for the classification of thinkScript functions.
package com.fenvetro.tos.thinkscript.functions;

import org.jetbrains.annotations.Nullable;

/**
 * Tells kinds of functions apart for the editor.
 */
public final class FunctionClass {
    private FunctionClass() {
    }

    /** Whether the function stands for a price (e.g. <code>close</code> called as a function). */
    public static boolean isPriceFunction(@Nullable FunctionImpl function) {
        return function != null && function.isPriceValue();
    }
}
