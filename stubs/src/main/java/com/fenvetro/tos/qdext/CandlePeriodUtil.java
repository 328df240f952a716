// Stand-in for the candle period utility of the platform's QD scheme.
package com.fenvetro.tos.qdext;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Classifies and compares candle periods.
 */
public class CandlePeriodUtil {
    /**
     * Orders periods that are not time-based (ticks, volume, price bars) before time-based ones,
     * time-based ones by their interval, then by type and value.
     */
    private static final Comparator<CandlePeriod> ACROSS_TYPES = Comparator
        .comparingLong((CandlePeriod p) -> isTimeBased(p.getType()) ? p.getPeriodIntervalMillis() : -1)
        .thenComparing(CandlePeriod::getType)
        .thenComparingDouble(CandlePeriod::getValue);

    private CandlePeriodUtil() {
    }

    public static boolean isTimeBased(@NotNull CandleType type) {
        return type.getPeriodIntervalMillis() > 0;
    }

    public static boolean isTimeBased(@NotNull CandlePeriod period) {
        return isTimeBased(period.getType());
    }

    /**
     * True for periods counted in days, weeks, months, option expirations or years; hours (even 24
     * of them) are intraday.
     */
    public static boolean isDaily(@NotNull CandlePeriod period) {
        switch (period.getType()) {
            case DAY:
            case WEEK:
            case MONTH:
            case OPTEXP:
            case YEAR:
                return true;
            default:
                return false;
        }
    }

    public static boolean isIntraday(@NotNull CandlePeriod period) {
        return !isDaily(period);
    }

    /**
     * Compares periods by their length, e.g. 1 month is more than 3 weeks.
     */
    public static int compareAcrossTypes(@NotNull CandlePeriod p1, @NotNull CandlePeriod p2) {
        return Integer.signum(ACROSS_TYPES.compare(p1, p2));
    }

    /**
     * Compares periods of one type by value; periods of different types as {@link #compareAcrossTypes}.
     */
    public static int compareWithinType(@NotNull CandlePeriod p1, @NotNull CandlePeriod p2) {
        if (p1.getType() == p2.getType()) {
            return Double.compare(p1.getValue(), p2.getValue());
        }
        return compareAcrossTypes(p1, p2);
    }
}
