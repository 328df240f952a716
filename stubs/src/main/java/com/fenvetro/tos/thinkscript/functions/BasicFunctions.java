// Stand-in for the basic functions of the thinkScript language.
package com.fenvetro.tos.thinkscript.functions;

/**
 * The platform's basic functions; the stand-in has none, so tables stay as they are.
 */
public final class BasicFunctions {
    private BasicFunctions() {
    }

    /** Adds the basic functions (none in the stand-in). */
    public static void declareBasicFunctions(IFunctionCollection functions) {
    }
}
