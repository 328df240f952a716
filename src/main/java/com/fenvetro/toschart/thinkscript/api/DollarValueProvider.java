package com.fenvetro.toschart.thinkscript.api;

import org.jetbrains.annotations.NotNull;

/**
 * Both implementations here return 1.0 when no value is known.
 */
public interface DollarValueProvider {

    /**
     * @param symbol base symbol
     * @return dollarValue of the symbol
     */
    double getDollarValue(@NotNull String symbol);
}
