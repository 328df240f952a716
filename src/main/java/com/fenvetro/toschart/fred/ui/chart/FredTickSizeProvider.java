/*
 * Gives the tick size as ten to the minus current precision.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.ticksize.CurrentTickSize;

class FredTickSizeProvider implements CurrentTickSize {
    private final FredValuePrecisionCalculator precisionCalculator;

    FredTickSizeProvider(FredValuePrecisionCalculator precisionCalculator) {
        this.precisionCalculator = precisionCalculator;
    }

    @Override
    public double getTickSize() {
        // Precision 2 gives 0.01; precision 0 gives 1.
        return Math.pow(10, -precisionCalculator.getPrecision());
    }
}
