/*
 * Extends the monkey-bars value with a fixed-size array of expanded items and its own close price.
 * The constructor passes null for one superclass argument and sizes the array from
 * originalItemsCount; callers fill slots with putItem and read them with getItem.
 * calculateValueArea runs the inherited calculateVA, and the resulting bounds are read through
 * getHighVaIndex and getLowVaIndex. Per-item profile arrays are always empty, and initial balance
 * is always reported as absent.
 */
package com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp;

import com.fenvetro.tos.thinkscript.data.profile.ITimePeriodProfile;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

public class MonkeyBarsExpandedValue extends MonkeyBarsValue {
    private static final int[] EMPTY_ARRAY = new int[0];
    private final MonkeyBarsExpandedItem[] items;
    private final double close;

    public MonkeyBarsExpandedValue(double minPrice, double maxPrice, int originalItemsCount, int profileItemsCount,
        float opacity, PaletteBasedColor openColor, PaletteBasedColor closeColor, PaletteBasedColor pocColor,
        PaletteBasedColor vaColor, double open, double close, int pocIndex, double priceStep, double yMin) {
        super(minPrice, maxPrice, originalItemsCount, profileItemsCount, opacity, openColor, closeColor, pocColor,
            vaColor, null, open, priceStep, yMin);
        this.close = close;
        this.pocIndex = pocIndex;
        // Valid indexes for putItem and getItem run from 0 to originalItemsCount - 1. A slot that
        // was never filled returns null, and any index outside that range throws
        // ArrayIndexOutOfBoundsException.
        this.items = new MonkeyBarsExpandedItem[originalItemsCount];
    }

    public void calculateValueArea(final ITimePeriodProfile profile, final double vaPercent) {
        calculateVA(profile, vaPercent);
    }

    public void putItem(final int index, final MonkeyBarsExpandedItem item) {
        items[index] = item;
    }

    public MonkeyBarsExpandedItem getItem(final int index) {
        return items[index];
    }

    @Override
    public int[] getProfileItem(final int i) {
        // The same shared zero-length array is returned for every index, so callers get no
        // per-item data from this method.
        return EMPTY_ARRAY;
    }

    @Override
    public int getMaxUsedValue() {
        // Returns the array length, which is originalItemsCount, no matter how many slots have
        // been filled.
        return items.length;
    }

    @Override
    public double getClose() {
        return close;
    }

    @Override
    public boolean hasInitialBalance() {
        return false;
    }

    @Override
    public int getMinInitialBalanceIndex() {
        return 0;
    }

    @Override
    public int getMaxInitialBalanceIndex() {
        return 0;
    }

    @Override
    public int getPocIndex() {
        return pocIndex;
    }

    @Override
    public int getHighVaIndex() {
        return highVaIndex;
    }

    @Override
    public int getLowVaIndex() {
        return lowVaIndex;
    }
}
