/*
 * Supplies a fixed six-row monkey-bars profile for previews, in which negative entries mark
 * emphasized first digits. createValue chooses the signed or absolute-value table and turns the
 * value-area toggle into a color and a percentage. The constructor derives the price range, step,
 * close and max used value from the table, then scans fixed balance data against the initial
 * balance range. Prices are 100 apart starting at 100, and the point of control is the middle row.
 * Value-area bounds are computed from the stored percentage on each call.
 */
package com.fenvetro.toschart.preview.monkeybars;

import com.fenvetro.toschart.monkeybars.api.ToggleValueModel;
import com.fenvetro.toschart.monkeybars.api.ValueAreaModel;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.MonkeyBarsValue;

/**
 * Preview implementation of {@link MonkeyBarsValue}
 */
public class PreviewMonkeyBarsValue extends MonkeyBarsValue {
    private static final double MIN_PRICE = 100d;
    /**
     * Each row is one price level; a minus sign marks emphasis, and removeEmphasize drops it.
     */
    private static final int[][] FAKE_DATA = {
        {-34, 89, 90},
        {1, 23, 34, 45, 78, -89, 90},
        {-1, 12, 23, 34, 45, 67, -78, 89, 90},
        {1, -12, 23, 34, -45, 56, 67, 78, 89},
        {12, -23, 45, -56, -67, 78},
        {12, 56, 67}
    };

    /**
     * Must be declared after FAKE_DATA, because static fields initialize in order and FAKE_DATA
     * would otherwise still be null.
     */
    private static final int[][] FAKE_DATA_WITHOUT_EMPHASIZE = removeEmphasize(FAKE_DATA);

    /**
     * One entry per row; a row belongs to the initial balance when its entry is below
     * initialBalanceRange.
     */
    private static final int[] FAKE_BALANCE_DATA = {3, 0, 0, 0, 1, 1};

    private final int[][] data;
    private final int maxUsedValue;
    private final int initialBalanceRange;
    /**
     * Sentinels meaning no initial-balance row was found; hasInitialBalance tests both.
     */
    private int minInitialBalanceIndex = Integer.MAX_VALUE;
    private int maxInitialBalanceIndex = Integer.MIN_VALUE;
    private final double vaPercent;

    /**
     * With six rows, (600 - 100) / 6 gives about 83.33 per row.
     */
    private static double calcPriceStep(int[][] data) {
        return (calculatePrice(data.length - 1) - MIN_PRICE) / data.length;
    }

    private PreviewMonkeyBarsValue(int[][] data, PaletteBasedColor openColor,
                                   PaletteBasedColor closeColor, PaletteBasedColor pocColor,
                                   PaletteBasedColor vaColor, PaletteBasedColor initBalanceColor,
                                   int initialBalanceRange, double vaPercent) {
        super(MIN_PRICE, calculatePrice(data.length - 1),
            calculateMaxBarLength(data), data.length,
            100.0F, openColor, closeColor, pocColor,
            vaColor, initBalanceColor,
            calculatePrice(data.length / 2 - 1), calcPriceStep(data),
            MIN_PRICE);
        this.data = data;
        this.initialBalanceRange = initialBalanceRange;
        this.vaPercent = vaPercent;
        this.maxUsedValue = calculateMaxUsedValue(data);
        calculateInitialBalance();
    }

    public static PreviewMonkeyBarsValue createValue(boolean emphasize, PaletteBasedColor openColor,
                                                     PaletteBasedColor closeColor, PaletteBasedColor pocColor,
                                                     PaletteBasedColor initBalanceColor, int initialBalanceRange,
                                                     ToggleValueModel<ValueAreaModel> valueAreaModel) {
        int[][] data = emphasize ? FAKE_DATA : FAKE_DATA_WITHOUT_EMPHASIZE;
        boolean enabledVA = valueAreaModel.isEnabled();
        ChartColor vaColor = enabledVA ? valueAreaModel.getValue().getColor() : null;
        int percentVA;
        if (enabledVA) {
            ValueAreaModel vaModel = valueAreaModel.getValue();
            percentVA = vaModel.getPercentage();
        } else {
            // Set to -1 when the value area is off; calculateFakeVa then rounds 3 * -0.01 to 0, so
            // both bounds become index 2.
            percentVA = -1;
        }
        return new PreviewMonkeyBarsValue(data, openColor, closeColor, pocColor,
            vaColor, initBalanceColor, initialBalanceRange, percentVA);
    }

    private void calculateInitialBalance() {
        for (int i = 0; i < FAKE_BALANCE_DATA.length; i++) {
            int interval = FAKE_BALANCE_DATA[i];
            // With balance data 3,0,0,0,1,1, range 1 selects rows 1 to 3, range 2 selects rows 1
            // to 5, and range 4 selects all rows. Range 0 or less selects none, which trips the
            // assertion when assertions are on.
            if (interval < initialBalanceRange) {
                minInitialBalanceIndex = Math.min(minInitialBalanceIndex, i);
                maxInitialBalanceIndex = Math.max(maxInitialBalanceIndex, i);
            }
        }
        assert hasInitialBalance() : "bad fake data, must be at least one index in range";
    }

    @Override
    public int[] getProfileItem(int barIndex) {
        // Returns the shared static row, so callers must not modify it.
        return data[barIndex];
    }

    @Override
    public int getMaxBarLength() {
        return getOriginalItemsCount();
    }

    @Override
    public int getMaxUsedValue() {
        return maxUsedValue;
    }

    @Override
    public double getClose() {
        return calculatePrice(data.length / 2 - 1);
    }

    @Override
    public int getPocIndex() {
        // Six rows give index 3.
        return data.length / 2;
    }

    @Override
    public int getHighVaIndex() {
        // With 70%, calculateFakeVa gives round(3 * 0.7) = 2, so high is 3 + 2 - 1 = 4 and low is
        // 3 - 2 - 1 = 0.
        return getPocIndex() + calculateFakeVa() - 1;
    }

    @Override
    public int getLowVaIndex() {
        return getPocIndex() - calculateFakeVa() - 1;
    }

    private int calculateFakeVa() {
        return (int) Math.round(getPocIndex() * (vaPercent / 100.0));
    }

    @Override
    public boolean hasInitialBalance() {
        return minInitialBalanceIndex != Integer.MAX_VALUE && maxInitialBalanceIndex != Integer.MIN_VALUE;
    }

    @Override
    public int getMinInitialBalanceIndex() {
        return minInitialBalanceIndex;
    }

    @Override
    public int getMaxInitialBalanceIndex() {
        return maxInitialBalanceIndex;
    }

    private static double calculatePrice(int index) {
        // Only indices 0 to 5 are accepted, giving prices 100 to 600. Bounds come from FAKE_DATA
        // even when the table without emphasis is used, which has the same length.
        if (index >= 0 && index < FAKE_DATA.length) {
            return MIN_PRICE + 100 * index;
        }
        throw new IndexOutOfBoundsException("wrong index");
    }

    private static int calculateMaxBarLength(int[][] values) {
        int result = 0;
        for (int[] value : values) {
            result = Math.max(result, value.length);
        }
        return result;
    }

    /**
     * Compares absolute values so emphasized negatives count; for the fixed tables the result is
     * 90.
     */
    private static int calculateMaxUsedValue(int[][] values) {
        int result = 0;
        for (int[] value : values) {
            for (int i : value) {
                result = Math.max(result, Math.abs(i));
            }
        }
        return result;
    }

    private static int[][] removeEmphasize(int[][] values) {
        final int length = values.length;
        final int[][] result = new int[length][];
        for (int i = 0; i < length; i++) {
            int[] row = values[i];
            int rowLength = row.length;
            result[i] = new int[rowLength];
            for (int j = 0; j < rowLength; j++) {
                result[i][j] = Math.abs(row[j]);
            }
        }
        return result;
    }
}
