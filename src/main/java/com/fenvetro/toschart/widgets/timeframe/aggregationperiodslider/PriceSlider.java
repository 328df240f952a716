/*
 * Slider over range-bar price ranges from TICKS_5 to TICKS_1000. Each position equals the range's
 * int value, and positions convert back through PriceRange's predefined-or-create lookup.
 */
package com.fenvetro.toschart.widgets.timeframe.aggregationperiodslider;

import com.fenvetro.tos.gui.widgets.PseudoLogarithmicSlider;
import com.fenvetro.toschart.central.rangebars.PriceRange;

/**
 * Slider over price ranges for range bars.
 */
public class PriceSlider extends PseudoLogarithmicSlider<PriceRange> {

    public PriceSlider() {
        super(PriceRange.TICKS_5, PriceRange.TICKS_1000);
    }

    @Override
    protected int convertValueToInt(PriceRange value) {
        return value.value();
    }

    @Override
    protected PriceRange convertIntToValue(int sliderPosition) {
        return PriceRange.getPredefinedOrCreateByValue(sliderPosition);
    }

    protected boolean outOfRangeAllowed() {
        return true;
    }

    public boolean drawRectangle() {
        // The comparison is by reference, so the rectangle is off only while the current value is
        // the AVERAGE_TRUE_RANGE instance.
        return PriceRange.AVERAGE_TRUE_RANGE != getCurrentValue();
    }

    protected String formatLabel(int label) {
        // Labels show the raw position with no unit or scaling.
        return String.valueOf(label);
    }
}
