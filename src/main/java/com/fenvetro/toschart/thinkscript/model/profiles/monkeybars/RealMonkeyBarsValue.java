/*
 * Keeps one int row per profile price level, each entry derived from one monkey color item, and
 * refreshes rows, close, point of control, value area, longest row, largest value and initial
 * balance range from a time period profile in copy. copy first checks the row count and price
 * range, then compares rows and close under the read lock and returns early when nothing changed;
 * otherwise it rebuilds everything under the write lock. getProfileItem, getClose,
 * getMaxBarLength, getMaxUsedValue and the index getters take the read lock; the initial balance
 * getters do not.
 */
package com.fenvetro.toschart.thinkscript.model.profiles.monkeybars;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.ChartProfile;
import com.fenvetro.tos.thinkscript.data.profile.IMonkeyProfile;
import com.fenvetro.tos.thinkscript.data.profile.ITimePeriodProfile;
import com.fenvetro.tos.thinkscript.data.profile.MonkeyProfileBar;
import com.fenvetro.tos.thinkscript.data.profile.ProfileBar;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RealMonkeyBarsValue extends MonkeyBarsValue {

    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Shared empty row used for every level until copy fills it, so construction allocates no
     * per-row arrays.
     */
    private static final int[] NO_BARS = new int[0];

    /**
     * Entries are interval plus one, negated when emphasized; see copy.
     */
    private final int[][] values;
    private double close;
    private int maxBarLength;
    private int minInitBalanceIndex;
    private int maxInitBalanceIndex;
    private int maxUsedValue;

    public RealMonkeyBarsValue(double minPrice, double maxPrice,
                               int originalItemsCount, int profileItemsCount,
                               double open, float opacity,
                               PaletteBasedColor openColor, PaletteBasedColor closeColor,
                               PaletteBasedColor pocColor, PaletteBasedColor vaColor,
                               PaletteBasedColor initBalanceColor, double priceStep, double yMin) {
        super(minPrice, maxPrice, originalItemsCount, profileItemsCount, opacity, openColor, closeColor,
                pocColor, vaColor, initBalanceColor, open, priceStep, yMin);

        values = new int[profileItemsCount][];
        Arrays.fill(values, NO_BARS);
    }

    public void copy(ITimePeriodProfile profile, IMonkeyProfile chartProfile, ITimeMachine timeMachine,
                     int index, boolean emphasizeFirstDigit, int initialBalanceRange, double vaPercent) {
        boolean hasChange = false;
        int length = values.length;
        // The profile must be a ChartProfile.TimePeriodProfile whose bars are MonkeyProfileBar
        // instances, or the casts throw ClassCastException.
        ProfileBar[] bars = ((ChartProfile.TimePeriodProfile) profile).getBars();

        if (length != profile.getBarCount()) {
            throw new IllegalStateException("bar count differs, you should recreate ChartProfileValue in this case");
        }

        double yMin = profile.getYMin();
        double yStep = chartProfile.getYStep();
        if (getMinPrice() != yMin) {
            throw new IllegalStateException("min price differs, you should recreate ChartProfileValue in this case");
        }

        if (getMaxPrice() != profile.getYMax()) {
            throw new IllegalStateException("max price differs, you should recreate ChartProfileValue in this case");
        }

        // The close holder is needed in both phases: the change check compares the stored close
        // with the close at index.
        IFundamentalDataHolder closeDataHolder = timeMachine.provide(FundamentalType.CLOSE);

        lock.readLock().lock();
        try {
            outer:
            for (int i = 0; i < length; i++) {
                MonkeyProfileBar newValue = (MonkeyProfileBar) bars[i];
                int[] row = values[i];
                int oldLength = row.length;
                List<MonkeyProfileBar.MonkeyProfileColorItem> colors = newValue.getColors();
                // A row whose item count differs counts as changed without comparing its entries.
                if (colors.size() != oldLength) {
                    hasChange = true;
                    break;
                }
                for (int j = 0; j < oldLength; j++) {
                    MonkeyProfileBar.MonkeyProfileColorItem colorItem = colors.get(j);
                    if (colorItem.getInterval() != row[j]) {
                        hasChange = true;
                        break outer;
                    }
                }
            }
            // A new close alone is enough to trigger a rebuild even when every row matches.
            hasChange |= close != closeDataHolder.take(index);
        } finally {
            lock.readLock().unlock();
        }

        if (!hasChange) {
            return;
        }

        int newMaxBarLength = 0;
        int newMaxUsedValue = 0;
        // Sentinels that hasInitialBalance tests; if no row qualifies they stay in place and it
        // reports false.
        minInitBalanceIndex = Integer.MAX_VALUE;
        maxInitBalanceIndex = Integer.MIN_VALUE;

        IFundamentalDataHolder openDataHolder = timeMachine.provide(FundamentalType.OPEN);

        lock.writeLock().lock();
        try {
            for (int i = 0; i < length; i++) {
                MonkeyProfileBar newValue = (MonkeyProfileBar) bars[i];
                List<MonkeyProfileBar.MonkeyProfileColorItem> colors = newValue.getColors();
                int size = colors.size();
                newMaxBarLength = Math.max(newMaxBarLength, size);
                int[] array = values[i];
                // Row arrays are reused when the size is unchanged and replaced otherwise;
                // getProfileItem hands out clones, so callers never see a row being rewritten.
                if (array.length != size) {
                    array = values[i] = new int[size];
                }

                if (size != 0) {
                    int interval = colors.get(0).getInterval();
                    // A row belongs to the initial balance when its first color item's interval is
                    // below initialBalanceRange; the range is the lowest and highest such row
                    // index.
                    if (interval < initialBalanceRange) {
                        minInitBalanceIndex = Math.min(minInitBalanceIndex, i);
                        maxInitBalanceIndex = Math.max(maxInitBalanceIndex, i);
                    }
                }

                for (int j = 0; j < size; j++) {
                    MonkeyProfileBar.MonkeyProfileColorItem colorItem = colors.get(j);
                    // Adding one keeps interval 0 from storing 0, which could not carry the
                    // negative mark below; interval 0 stores 1, or -1 when emphasized.
                    int value = colorItem.getInterval() + 1;
                    newMaxUsedValue = Math.max(newMaxUsedValue, value);
                    if (emphasizeFirstDigit) {
                        // a negative value marks the interval whose open falls into this row
                        double open = openDataHolder.take(colorItem.getBar());
                        // Row i spans yMin + (i - 1) * yStep to yMin + i * yStep, both ends
                        // inclusive; with yMin 100, yStep 0.5 and i 4 that is 101.5 to 102, so an
                        // open of 101.7 negates the value, and an open exactly on a boundary marks
                        // both adjacent rows.
                        double high = yMin + i * yStep;
                        double low = yMin + (i - 1) * yStep;
                        if (open >= low && open <= high) {
                            value *= -1;
                        }
                    }
                    array[j] = value;
                }
            }
            // As in SimpleChartProfileValue, the POC is assigned first because calculateVA grows
            // the value area from it.
            pocIndex = chartProfile.getPOCIndex(index);
            calculateVA(profile, vaPercent);
            // The stored close comes from the profile's last bar index.
            close = closeDataHolder.take(profile.getLastBarIndex());
            maxBarLength = newMaxBarLength;
            maxUsedValue = newMaxUsedValue;
        } finally {
            lock.writeLock().unlock();
        }
    }


    @Override
    public double getClose() {
        lock.readLock().lock();
        try {
            return this.close;
        } finally {
            lock.readLock().unlock();
        }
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

    @Override
    public int[] getProfileItem(int barIndex) {
        lock.readLock().lock();
        try {
            return values[barIndex].clone();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Overrides the default so the longest row, not the original items count, sets the bar length.
     */
    @Override
    public int getMaxBarLength() {
        lock.readLock().lock();
        try {
            return maxBarLength;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int getMaxUsedValue() {
        lock.readLock().lock();
        try {
            return maxUsedValue;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * True unless either range field still holds the sentinel set at the start of a rebuild; these
     * fields are read without the lock.
     */
    @Override
    public boolean hasInitialBalance() {
        return minInitBalanceIndex != Integer.MAX_VALUE && maxInitBalanceIndex != Integer.MIN_VALUE;
    }

    @Override
    public int getMinInitialBalanceIndex() {
        return minInitBalanceIndex;
    }

    @Override
    public int getMaxInitialBalanceIndex() {
        return maxInitBalanceIndex;
    }
}
