/*
 * Rescales seasonality values between a plot's own baseline and the current year's baseline, and
 * finds a plot's baseline as its first non-NaN value.
 */
package com.fenvetro.toschart.seasonality;

import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.regular.model.RegularPlotModel;

public class PercentageUtils {

    private PercentageUtils() {
    }

    /**
     * Scales by the ratio of baselines: value 120, zeroLevel 100, currentYearZeroLevel 50 gives
     * 60. A zero or NaN zeroLevel yields an infinite or NaN result.
     */
    public static double convertToCurrentYearValue(double value, double zeroLevel, double currentYearZeroLevel) {
        return value * currentYearZeroLevel / zeroLevel;
    }

    /**
     * Inverse of the method above: 60 with the same baselines gives back 120.
     */
    public static double convertFromCurrentYearValue(double currentYearValue, double zeroLevel, double currentYearZeroLevel) {
        return currentYearValue * zeroLevel / currentYearZeroLevel;
    }

    /**
     * Scans only the first getRealItemsSize() items and returns NaN when all of them are NaN or
     * there are none.
     */
    public static double calculateZeroLevelValue(ChartData data, RegularPlotModel<?, ?> plot) {
        for (int i = 0; i < data.getRealItemsSize(); i++) {
            double value = data.getItem(i).getValue(plot.getValuesKey());
            if (!Double.isNaN(value)) {
                return value;
            }
        }
        return Double.NaN;
    }
}
