// Stand-in for the portfolio history functions of the thinkScript language.
package com.fenvetro.tos.thinkscript.functions;

/**
 * The platform's portfolio history functions; the stand-in has none, so tables stay as they are.
 */
public final class AccountHistoryFunctions {
    private AccountHistoryFunctions() {
    }

    /** Adds the portfolio history functions (none in the stand-in). */
    public static void createPortfolioHistoryFunctions(IFunctionCollection functions) {
    }
}
