/*
 * Stores one value per profile row plus the row maximum, and refreshes them from a time period
 * profile through copy. copy rejects a profile whose row count or price range no longer matches,
 * checks under a read lock whether any row changed, and only then rewrites rows, point of control,
 * value area and maximum under the write lock. The getters for row values, text and indexes take
 * the read lock so they never see a half-finished update; colors are fixed at construction.
 */
package com.fenvetro.toschart.thinkscript.model.profiles;

import com.fenvetro.tos.thinkscript.data.profile.IChartProfile;
import com.fenvetro.tos.thinkscript.data.profile.ITimePeriodProfile;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SimpleChartProfileValue extends DefaultChartProfileValue implements ProfilePocVaValue {

    /**
     * Guards values, max and the inherited pocIndex, highVaIndex and lowVaIndex; the colors are
     * final and read without it.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private final double[] values;
    private final PaletteBasedColor pocColor;
    private final PaletteBasedColor vaColor;
    private final PaletteBasedColor color;
    /**
     * Largest row value from the last copy that found a change; 0 before that.
     */
    private double max;

    public SimpleChartProfileValue(double minPrice,double maxPrice, int length, float opacity, int originalItemsCount,
                                   PaletteBasedColor color, PaletteBasedColor pocColor, PaletteBasedColor vaColor,
                                   double priceStep, double yMin) {
        super(minPrice, maxPrice, originalItemsCount, length, opacity, priceStep, yMin);
        this.pocColor = pocColor;
        this.vaColor = vaColor;
        this.color = color;

        values = new double[length];
    }

    /**
     * Returns the row value scaled by the maximum, so the tallest row gives 1.0; a row of 5 with a
     * max of 20 gives 0.25.
     */
    public double getValue(int index) {
        lock.readLock().lock();
        try {
            return values[index] / max;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Formats the raw, unscaled row value.
     */
    public String getText(int index, ChartFormatter formatter) {
        lock.readLock().lock();
        try {
            return formatter.formatValue(values[index]).getFullValue();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The geometry checks throw IllegalStateException instead of resizing, so a caller whose bar
     * count, min or max price changed must build a new value.
     */
    public void copy(ITimePeriodProfile profile, IChartProfile chartProfile,
                     Integer index, double vaPercent) {
        boolean hasChange = false;
        int length = values.length;

        if (length != profile.getBarCount()) {
            throw new IllegalStateException("bar count differs, you should recreate ChartProfileValue in this case");
        }

        if (getMinPrice() != profile.getYMin()) {
            throw new IllegalStateException("min price differs, you should recreate ChartProfileValue in this case");
        }

        if (getMaxPrice() != profile.getYMax()) {
            throw new IllegalStateException("max price differs, you should recreate ChartProfileValue in this case");
        }

        lock.readLock().lock();
        try {
            for (int i = 0; i < length; i++) {
                double newValue = profile.getBarValue(i);
                if (newValue != values[i]) {
                    hasChange = true;
                    break;
                }
            }
        } finally {
            lock.readLock().unlock();
        }

        // Returning here also leaves pocIndex, the value area and max as they were.
        if (!hasChange) {
            return;
        }

        // Starts at negative infinity so a profile of all-negative values still yields its true
        // maximum.
        double newMax = Double.NEGATIVE_INFINITY;
        lock.writeLock().lock();
        try {
            for (int i = 0; i < length; i++) {
                double newValue = profile.getBarValue(i);
                newMax = Math.max(newMax, newValue);
                if (newValue != values[i]) {
                    values[i] = newValue;
                }
            }
            // The POC must be assigned before calculateVA, which grows the value area from it.
            pocIndex = chartProfile.getPOCIndex(index);
            calculateVA(profile, vaPercent);
            max = newMax;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public PaletteBasedColor getPocColor() {
        return pocColor;
    }

    @Override
    public int getPocIndex() {
        lock.readLock().lock();
        try {
            return this.pocIndex;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public PaletteBasedColor getVaColor() {
        return vaColor;
    }

    @Override
    public int getHighVaIndex() {
        lock.readLock().lock();
        try {
            return this.highVaIndex;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int getLowVaIndex() {
        lock.readLock().lock();
        try {
            return this.lowVaIndex;
        } finally {
            lock.readLock().unlock();
        }
    }

    public PaletteBasedColor getColor() {
        return color;
    }

}
