// Stand-in for the platform's option pricing model.
package com.fenvetro.tos.math;

import org.jetbrains.annotations.Nullable;

/**
 * Black-Scholes-Merton price of a European option with a continuous dividend yield.
 */
public class OptionsModel {

    public static final OptionsModel DEFAULT = new OptionsModel();

    /**
     * @return null when the parameters can be priced, else a message naming the bad input
     */
    @Nullable
    public static String isValidForPricing(PricingParameters p) {
        if (!(p.getRootPrice() > 0))
            return "Underlying price is not defined";
        if (!(p.getStrike() > 0))
            return "Strike is not defined";
        if (!(p.getDaysToExpiration() >= 0))
            return "Days to expiration are not defined";
        if (!(p.getVolatility() > 0))
            return "Volatility is not defined";
        if (Double.isNaN(p.getInterestRate()) || Double.isNaN(p.getYield()))
            return "Interest rate or yield is not defined";
        return null;
    }

    /**
     * @param deltaOut when not null, receives the option's delta at index 0
     * @return the theoretical price; the intrinsic value at expiration
     */
    public double priceOption(PricingParameters p, @Nullable double[] deltaOut) {
        double s = p.getRootPrice();
        double k = p.getStrike();
        double t = p.getDaysToExpiration() / StockModel.DAYS_PER_YEAR;
        double sigma = p.getVolatility();
        double r = p.getInterestRate();
        double q = p.getYield();
        boolean call = !p.isPut();
        if (t <= 0) {
            if (deltaOut != null)
                deltaOut[0] = call ? (s > k ? 1 : 0) : (s < k ? -1 : 0);
            return Math.max(0, call ? s - k : k - s);
        }
        double sqrtT = Math.sqrt(t);
        double d1 = (Math.log(s / k) + (r - q + sigma * sigma / 2) * t) / (sigma * sqrtT);
        double d2 = d1 - sigma * sqrtT;
        double discQ = Math.exp(-q * t);
        double discR = Math.exp(-r * t);
        double price = call
                ? s * discQ * cdf(d1) - k * discR * cdf(d2)
                : k * discR * cdf(-d2) - s * discQ * cdf(-d1);
        if (deltaOut != null)
            deltaOut[0] = call ? discQ * cdf(d1) : -discQ * cdf(-d1);
        return price;
    }

    /** Standard normal distribution function (Zelen and Severo, error below 7.5e-8). */
    static double cdf(double x) {
        if (x < 0)
            return 1 - cdf(-x);
        double k = 1 / (1 + 0.2316419 * x);
        double poly = k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
        return 1 - Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
    }
}
