/*
 * Wraps another x axis converter so that the chart area sits inside left and right pixel margins.
 * The delegate only sees the inner width, and coordinates are shifted by the left margin in both
 * directions.
 */
package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.core.data.DelegateXAxisConverter;

public class MarginedXAxisConverter extends DelegateXAxisConverter {
    private final int leftMargin;
    private final int rightMargin;

    public MarginedXAxisConverter(MutableXAxisConverter initial, int leftMargin, int rightMargin) {
        super(initial);
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    @Override
    public void setPixelAmount(int pixel) {
        // Example: 500 pixels with margins 10 and 20 gives the delegate 470, and getPixelAmount
        // then reports 470 + 30 = 500 again.
        getDelegate().setPixelAmount(pixel - leftMargin - rightMargin);
    }

    @Override
    public int getPixelAmount() {
        return getDelegate().getPixelAmount() + leftMargin + rightMargin;
    }

    @Override
    public double convertCoordinateToVisibleIndex(double pixel) {
        return getDelegate().convertCoordinateToVisibleIndex(pixel - leftMargin);
    }

    @Override
    public double convertVisibleIndexToCoordinate(double index) {
        return getDelegate().convertVisibleIndexToCoordinate(index) + leftMargin;
    }
}
