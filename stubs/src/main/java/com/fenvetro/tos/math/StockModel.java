// Stand-in for the platform's log-normal stock price model.
package com.fenvetro.tos.math;

/**
 * Log-normal (geometric Brownian motion) model of a stock price.
 */
public final class StockModel {

    static final double DAYS_PER_YEAR = 365.0;

    private StockModel() {
    }

    /**
     * Price reached at the horizon when the normalized move is {@code normalValue} standard
     * deviations: {@code S * exp((r - q - sigma^2 / 2) * t + sigma * sqrt(t) * z)}, t in years.
     */
    public static double getPriceByNormalValue(StockParameters p, double normalValue) {
        double t = p.getDaysToExpiration() / DAYS_PER_YEAR;
        double sigma = p.getVolatility();
        double drift = (p.getInterestRate() - p.getYield() - sigma * sigma / 2) * t;
        return p.getPrice() * Math.exp(drift + sigma * Math.sqrt(t) * normalValue);
    }

    /**
     * Inverse of the standard normal distribution function (Acklam's rational approximation,
     * relative error below 1.2e-9).
     *
     * @param p probability, strictly between 0 and 1
     * @throws IllegalArgumentException when p is outside (0, 1)
     */
    public static double gausin(double p) {
        if (!(p > 0 && p < 1))
            throw new IllegalArgumentException("Probability must be between 0 and 1 exclusive: " + p);
        final double[] a = {-3.969683028665376e+01, 2.209460984245205e+02, -2.759285104469687e+02,
                1.383577518672690e+02, -3.066479806614716e+01, 2.506628277459239e+00};
        final double[] b = {-5.447609879822406e+01, 1.615858368580409e+02, -1.556989798598866e+02,
                6.680131188771972e+01, -1.328068155288572e+01};
        final double[] c = {-7.784894002430293e-03, -3.223964580411365e-01, -2.400758277161838e+00,
                -2.549732539343734e+00, 4.374664141464968e+00, 2.938163982698783e+00};
        final double[] d = {7.784695709041462e-03, 3.224671290700398e-01, 2.445134137142996e+00,
                3.754408661907416e+00};
        final double low = 0.02425;
        if (p < low) {
            double q = Math.sqrt(-2 * Math.log(p));
            return (((((c[0] * q + c[1]) * q + c[2]) * q + c[3]) * q + c[4]) * q + c[5])
                    / ((((d[0] * q + d[1]) * q + d[2]) * q + d[3]) * q + 1);
        }
        if (p > 1 - low)
            return -gausin(1 - p);
        double q = p - 0.5;
        double r = q * q;
        return (((((a[0] * r + a[1]) * r + a[2]) * r + a[3]) * r + a[4]) * r + a[5]) * q
                / (((((b[0] * r + b[1]) * r + b[2]) * r + b[3]) * r + b[4]) * r + 1);
    }
}
