// Stand-in for the platform's inputs of an option price.
package com.fenvetro.tos.math;

/**
 * Inputs of an option price: underlying (root) price, strike, days to expiration, volatility,
 * interest rate and dividend yield (fractions per year), and call or put. Unset values are NaN.
 */
public class PricingParameters {

    private double rootPrice = Double.NaN;
    private double strike = Double.NaN;
    private double daysToExpiration = Double.NaN;
    private double volatility = Double.NaN;
    private double interestRate = Double.NaN;
    private double yield = Double.NaN;
    private boolean put;

    public PricingParameters() {
    }

    public PricingParameters(PricingParameters other) {
        rootPrice = other.rootPrice;
        strike = other.strike;
        daysToExpiration = other.daysToExpiration;
        volatility = other.volatility;
        interestRate = other.interestRate;
        yield = other.yield;
        put = other.put;
    }

    double getRootPrice() {
        return rootPrice;
    }

    public void setRootPrice(double rootPrice) {
        this.rootPrice = rootPrice;
    }

    public double getStrike() {
        return strike;
    }

    public void setStrike(double strike) {
        this.strike = strike;
    }

    public double getDaysToExpiration() {
        return daysToExpiration;
    }

    public void setDaysToExpiration(double daysToExpiration) {
        this.daysToExpiration = daysToExpiration;
    }

    double getVolatility() {
        return volatility;
    }

    public void setVolatility(double volatility) {
        this.volatility = volatility;
    }

    double getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(double interestRate) {
        this.interestRate = interestRate;
    }

    public double getYield() {
        return yield;
    }

    public void setYield(double yield) {
        this.yield = yield;
    }

    public boolean isPut() {
        return put;
    }

    public void setPut(boolean put) {
        this.put = put;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof PricingParameters))
            return false;
        PricingParameters p = (PricingParameters) o;
        return Double.compare(rootPrice, p.rootPrice) == 0 && Double.compare(strike, p.strike) == 0
                && Double.compare(daysToExpiration, p.daysToExpiration) == 0
                && Double.compare(volatility, p.volatility) == 0 && Double.compare(interestRate, p.interestRate) == 0
                && Double.compare(yield, p.yield) == 0 && put == p.put;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(rootPrice, strike, daysToExpiration, volatility, interestRate, yield, put);
    }
}
