/*
 * Holds the fixed geometry of one chart profile (price range, price step, item counts, opacity,
 * lowest painting price) and the point of control and value area row indexes that subclasses fill
 * in. A subclass assigns pocIndex and then calls calculateVA, which reads pocIndex and writes
 * highVaIndex and lowVaIndex, so that order must be kept.
 */
package com.fenvetro.toschart.thinkscript.model.profiles;

import com.fenvetro.tos.thinkscript.data.profile.ITimePeriodProfile;

public class DefaultChartProfileValue implements ChartProfileValue {

    private final double minPrice;
    private final double priceStep;
    private final double yMin;
    private final double maxPrice;
    private final int originalItemsCount;
    private final int profileItemsCount;
    private final float opacity;
    /**
     * Row index of the point of control, set by subclasses; calculateVA grows the value area
     * outward from it, so it must be assigned first.
     */
    protected int pocIndex;
    protected int highVaIndex;
    protected int lowVaIndex;

    public DefaultChartProfileValue(double minPrice, double maxPrice,
                                    int originalItemsCount, int profileItemsCount,
                                    float opacity, double priceStep, double yMin) {
        this.maxPrice = maxPrice;
        this.originalItemsCount = originalItemsCount;
        this.profileItemsCount = profileItemsCount;
        this.opacity = opacity;
        this.minPrice = minPrice;
        this.priceStep = priceStep;
        this.yMin = yMin;
    }

    @Override
    public double getPriceStep() {
        return priceStep;
    }

    @Override
    public double getMaxPrice() {
        return maxPrice;
    }

    @Override
    public double getMinPrice() {
        return minPrice;
    }

    @Override
    public int getOriginalItemsCount() {
        return originalItemsCount;
    }

    @Override
    public int getProfileItemsCount() {
        return profileItemsCount;
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    /**
     * Defaults to the original items count; RealMonkeyBarsValue overrides it with its longest row.
     */
    @Override
    public int getMaxBarLength() {
        return getOriginalItemsCount();
    }

    /**
     * Grows the value area from pocIndex two rows per step toward the side whose neighbouring rows
     * sum higher (ties go down, a low end already at row 0 goes up), until it holds vaPercent of
     * all bar values or spans every row; vaPercent 70 stops once sum/all reaches 0.7. If all bars
     * sum to 0 the ratio is NaN, the loop never runs and the high end stays at pocIndex. The
     * stored low index is one below the last low row reached.
     */
    protected void calculateVA(ITimePeriodProfile profile, double vaPercent) {
        int highVAIndex = pocIndex;
        int lowVAIndex = pocIndex;
        double sum = profile.getBarValue(pocIndex);
        double all = 0;
        int barCount = profile.getBarCount();
        for (int i = 0; i < barCount; i++) {
            all += profile.getBarValue(i);
        }
        double vaRelativeValue = vaPercent / 100;
        while (sum / all < vaRelativeValue) {
            double up = profile.getBarValuesSum(highVAIndex + 1, highVAIndex + 3);
            double down = profile.getBarValuesSum(lowVAIndex - 2, lowVAIndex);
            if (up > down || lowVAIndex == 0) {
                sum += up;
                highVAIndex = highVAIndex + 2 >= barCount ? barCount - 1 : highVAIndex + 2;
            } else {
                sum += down;
                lowVAIndex = lowVAIndex - 2 < 0 ? 0 : lowVAIndex - 2;
            }
            if (lowVAIndex == 0 && highVAIndex == barCount - 1) {
                break;
            }
        }
        this.highVaIndex = highVAIndex;
        this.lowVaIndex = lowVAIndex - 1;
    }

    @Override
    public double getMinPaintingPrice() {
        return yMin;
    }

}
