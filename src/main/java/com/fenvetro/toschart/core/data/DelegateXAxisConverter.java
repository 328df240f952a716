/*
 * Forwards every MutableXAxisConverter call to an inner converter that can be replaced, so code
 * holding this object keeps one reference while the coordinate mapping behind it is swapped
 * through setDelegate.
 */
package com.fenvetro.toschart.core.data;

import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;

/**
 * вспомогательный класс, позволяет изменить поведение XAxisConverter вне классов реализующих
 * координатную плоскость
 */
public class DelegateXAxisConverter implements MutableXAxisConverter {

    /**
     * Read again on each call, so a replacement takes effect on the next conversion; it must be
     * non-null, or each forwarded call throws NullPointerException.
     */
    private MutableXAxisConverter delegate;

    public DelegateXAxisConverter(MutableXAxisConverter initial) {
        this.delegate = initial;
    }

    @Override
    public void setPixelAmount(int pixel) {
        delegate.setPixelAmount(pixel);
    }

    @Override
    public double convertCoordinateToVisibleIndex(double pixel) {
        return delegate.convertCoordinateToVisibleIndex(pixel);
    }

    @Override
    public double convertVisibleIndexToCoordinate(double index) {
        return delegate.convertVisibleIndexToCoordinate(index);
    }

    @Override
    public double calculateVisibleIndexWidth(int index) {
        return delegate.calculateVisibleIndexWidth(index);
    }

    @Override
    public double convertIndexToVisibleIndex(double index) {
        return delegate.convertIndexToVisibleIndex(index);
    }

    @Override
    public int getPixelAmount() {
        return delegate.getPixelAmount();
    }

    /**
     * The pixel amount set on the previous delegate is not copied across; afterwards
     * getPixelAmount reports whatever the new delegate holds.
     */
    public void setDelegate(MutableXAxisConverter delegate) {
        this.delegate = delegate;
    }

    public MutableXAxisConverter getDelegate() {
        return delegate;
    }
}
