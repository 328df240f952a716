// Stand-in for the platform's parameters of a stock price model.
package com.fenvetro.tos.math;

/**
 * What the log-normal stock model needs: price, volatility (a fraction per year), interest rate
 * and dividend yield (fractions per year) and the horizon in days. Unset values are NaN.
 */
public class StockParameters {

    private double price = Double.NaN;
    private double volatility = Double.NaN;
    private double interestRate = Double.NaN;
    private double yield = Double.NaN;
    private double daysToExpiration = Double.NaN;

    public StockParameters() {
    }

    double getPrice() {
        return price;
    }

    double getVolatility() {
        return volatility;
    }

    double getInterestRate() {
        return interestRate;
    }

    public double getYield() {
        return yield;
    }

    public void setYield(double yield) {
        this.yield = yield;
    }

    double getDaysToExpiration() {
        return daysToExpiration;
    }

    public void setDaysToExpiration(double daysToExpiration) {
        this.daysToExpiration = daysToExpiration;
    }
}
