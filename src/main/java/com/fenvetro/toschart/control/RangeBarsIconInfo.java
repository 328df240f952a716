/*
 * Lists the icon resource for each range bar setting, together with a lookup table from PriceRange
 * values to these constants. Each constant loads its ChartingIcon once in its constructor. The
 * static method resolves a PriceRange through the table to that cached icon.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.toschart.central.rangebars.PriceRange;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum RangeBarsIconInfo {

    CUSTOM("RangeBars/icon_custom.png"),

    ATR("RangeBars/icon_atr.png"),

    RANGE_5("RangeBars/icon_5tk.png"),
    RANGE_10("RangeBars/icon_10tk.png"),
    RANGE_20("RangeBars/icon_20tk.png"),
    RANGE_25("RangeBars/icon_25tk.png"),
    RANGE_50("RangeBars/icon_50tk.png"),
    RANGE_75("RangeBars/icon_75tk.png"),
    RANGE_100("RangeBars/icon_100tk.png"),
    RANGE_200("RangeBars/icon_200tk.png"),
    RANGE_300("RangeBars/icon_300tk.png"),
    RANGE_500("RangeBars/icon_500tk.png"),
    RANGE_1000("RangeBars/icon_1000tk.png");

    /**
     * Filled in the static block after all constants exist. Only the eleven tick ranges and
     * AVERAGE_TRUE_RANGE are mapped; CUSTOM has no entry.
     */
    public static final Map<PriceRange, RangeBarsIconInfo> rangeToIcon = new HashMap<>();

    static {
        rangeToIcon.put(PriceRange.TICKS_5, RANGE_5);
        rangeToIcon.put(PriceRange.TICKS_10, RANGE_10);
        rangeToIcon.put(PriceRange.TICKS_20, RANGE_20);
        rangeToIcon.put(PriceRange.TICKS_25, RANGE_25);
        rangeToIcon.put(PriceRange.TICKS_50, RANGE_50);
        rangeToIcon.put(PriceRange.TICKS_75, RANGE_75);
        rangeToIcon.put(PriceRange.TICKS_100, RANGE_100);
        rangeToIcon.put(PriceRange.TICKS_200, RANGE_200);
        rangeToIcon.put(PriceRange.TICKS_300, RANGE_300);
        rangeToIcon.put(PriceRange.TICKS_500, RANGE_500);
        rangeToIcon.put(PriceRange.TICKS_1000, RANGE_1000);
        rangeToIcon.put(PriceRange.AVERAGE_TRUE_RANGE, ATR);
    }

    private final ChartingIcon icon;

    RangeBarsIconInfo(String iconFileName) {
        this.icon = new ChartingIcon(getClass(), iconFileName, true);
    }

    public ChartingIcon getChartingIcon() {
        return icon;
    }

    /**
     * For a range without an entry, the map returns null, so reading its icon field throws
     * NullPointerException.
     */
    public static ChartingIcon getChartingIcon(PriceRange priceRange) {
        return rangeToIcon.get(priceRange).icon;
    }

}
