// Stand-in for the volatility container of the platform.
package com.fenvetro.tos.qdext.volatility;

import java.io.Serializable;

/**
 * Volatility values of an underlying, carried in the Underlying record.
 */
public class VolatilityContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double volatilityIndex;

    public VolatilityContainer(double volatilityIndex) {
        this.volatilityIndex = volatilityIndex;
    }

    public double getVolatilityIndex() {
        return volatilityIndex;
    }
}
