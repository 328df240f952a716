// Stand-in for the thinkScript engine's pricing parameters of the (underlying) symbol of a chart.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.math.PricingParameters;

/**
 * The symbol whose options are priced, with its pricing parameters.
 */
public class OptionParameters {
    private final String symbol;
    private final PricingParameters pricingParameters;

    public OptionParameters(String symbol, PricingParameters pricingParameters) {
        this.symbol = symbol;
        this.pricingParameters = pricingParameters;
    }

    @Override
    public String toString() {
        return "OptionParameters{" + symbol + ", " + pricingParameters + "}";
    }
}
