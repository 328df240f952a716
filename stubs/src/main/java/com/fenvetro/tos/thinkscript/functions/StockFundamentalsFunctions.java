// Stand-in for the stock fundamentals functions of the thinkScript language.
package com.fenvetro.tos.thinkscript.functions;

/**
 * The platform's stock fundamentals functions; the stand-in has none, so tables stay as they are.
 */
public final class StockFundamentalsFunctions {
    private StockFundamentalsFunctions() {
    }

    /** Adds the stock fundamentals functions (none in the stand-in). */
    public static void createStockFundamentalsFunctions(IFunctionCollection functions) {
    }
}
