/*
 * Y-axis calculator whose label interval is always a whole, positive multiple of the current tick
 * size.
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.ticksize.CurrentTickSize;

public class TickSizeBasedYAxisCalculator extends DefaultYAxisCalculator {

    private final CurrentTickSize currentTickSize;

    public TickSizeBasedYAxisCalculator(CurrentTickSize currentTickSize) {
        this.currentTickSize = currentTickSize;
    }

    /**
     * The base calculator is fed the unit scaled by the tick size, and its result is rounded up to
     * at least 1; tick 0.25 with a base result of 2.3 gives 0.75.
     */
    @Override
    protected double calculateInterval(YAxisConverter converter, double scaleUnit, int fontHeight) {
        double tickSize = currentTickSize.getTickSize();
        double supers = super.calculateInterval(converter, scaleUnit * tickSize, fontHeight);
        return tickSize * Math.max(1, Math.ceil(supers));
    }
}
