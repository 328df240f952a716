/*
 * Shifts an X axis converter by a pixel offset. Pixel-to-index adds the offset before delegating,
 * and index-to-pixel subtracts it afterwards, so the two directions stay inverse. The offset
 * starts at 0 and changes only through setPixelOffset.
 */
package com.fenvetro.toschart.zooming.drag;

import com.fenvetro.toschart.core.data.DelegateXAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;

public class ShiftedXAxisConverter extends DelegateXAxisConverter {
    private int pixelOffset;

    public ShiftedXAxisConverter(MutableXAxisConverter delegate) {
        super(delegate);
    }

    @Override
    public double convertCoordinateToVisibleIndex(double pixel) {
        return getDelegate().convertCoordinateToVisibleIndex(pixel+pixelOffset);
    }

    @Override
    public double convertVisibleIndexToCoordinate(double index) {
        return getDelegate().convertVisibleIndexToCoordinate(index) - pixelOffset;
    }

    public void setPixelOffset(int pixelOffset) {
        this.pixelOffset = pixelOffset;
    }
}
