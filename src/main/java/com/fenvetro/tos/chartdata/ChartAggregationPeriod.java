/*
 * Wraps a dxFeed candle period with display names, a record name, a time interval and a legacy
 * millisecond value, for use as a chart aggregation setting. A fixed set of predefined instances
 * is built when the class loads, and the static block then indexes them by short name, record
 * name, code and candle period. create returns the predefined instance for a candle period when
 * there is one, and otherwise builds a custom instance with no code. Equality and hashing depend
 * only on the candle period. Java serialization writes the period's string form through a proxy,
 * and reading it back goes through create again.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.tos.chartdata.datetime.aggregate.TimeInterval;
import com.fenvetro.tos.chartdata.datetime.aggregate.TimeIntervalFactory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.CandlePeriodUtil;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Aggregation periods used for chart data.
 */
public class ChartAggregationPeriod implements Serializable {
    /**
     * 'Quarter' ChartAggregationPeriod's code, to be used in user preferences
     */
    public static final String QUARTER_STR = "QUARTER";
    /**
     * 'Year' ChartAggregationPeriod's code, to be used in user preferences
     */
    public static final String YEAR_STR = "YEAR";

    /**
     * Localized strings are looked up once, when the class loads. Static fields initialize in
     * textual order, and createNames reads these strings while the predefined instances below are
     * being built. They must therefore stay declared above those instances, or they would still be
     * null at that point.
     */
    private static final String ONE_TICK_STRING = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.OneTickString", "Tick");
    public static final String TICKS_SUFFIX = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.TicksSuffix", " ticks");
    public static final String MIN_SUFFIX = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.MinSuffix", " min");
    public static final String ONE_HOUR_SUFFIX = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.OneHourString", " hour");
    public static final String HOURS_SUFFIX = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.HoursSuffix", " hours");
    private static final String ONE_DAY_STRING = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.OneDayString", "Day");
    private static final String DAYS_SUFFIX = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.DaysSuffix", " Days");
    private static final String WEEK_STRING = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.WeekString", "Week");
    private static final String MONTH_STRING = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.MonthString", "Month");
    private static final String QUARTER_STRING = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.QuarterString", "Quarter");
    private static final String YEAR_STRING = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.YearString", "Year");
    private static final String OPT_EXP_STRING = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.OptExpString", "Opt Exp");
    private static final String OPT_EXP_SHORT_NAME = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.OptExpShortName", "OptX");
    private static final String ONE_TICK_SHORT_STRING = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.OneTickShortString", "T");
    private static final String TICKS_SHORT_SUFFIX = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.TicksShortSuffix", "t");
    private static final String MIN_SHORT_SUFFIX = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.MinShortSuffix", "m");
    private static final String HOURS_SHORT_SUFFIX = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.HoursShortSuffix", "h");
    private static final String DAYS_SHORT_SUFFIX = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.DaysShortSuffix", "D");
    private static final String WEEK_SHORT_NAME = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.WeekShortSuffix", "W");
    private static final String MONTH_SHORT_NAME = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.MonthShortName", "M");
    private static final String QUARTER_SHORT_NAME = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.QuarterShortName", "Q");
    private static final String YEAR_SHORT_NAME = LocalizerHook
        .getString_u("toschart.tos.chartdata.ChartAggregationPeriod.YearShortName", "Y");
    /**
     * These fixed English names end up in the name field, which feeds getShortName, makeShortName
     * and the TimeInterval. Keys derived from them therefore do not change with the locale. For
     * hours, "1 hour" already includes the count.
     */
    @NonNls
    private static final String NON_NLS_ONE_TICK_STRING = "Tick";
    @NonNls
    private static final String NON_NLS_TICKS_SUFFIX = " ticks";
    @NonNls
    private static final String NON_NLS_MIN_SUFFIX = " min";
    @NonNls
    private static final String NON_NLS_ONE_HOUR_STRING = "1 hour";
    @NonNls
    private static final String NON_NLS_HOURS_SUFFIX = " hours";
    @NonNls
    private static final String NON_NLS_ONE_DAY_STRING = "Day";
    @NonNls
    private static final String NON_NLS_DAYS_SUFFIX = " Days";
    @NonNls
    private static final String NON_NLS_WEEK_STRING = "Week";
    @NonNls
    private static final String NON_NLS_MONTH_STRING = "Month";
    @NonNls
    private static final String NON_NLS_QUARTER_STRING = "Quarter";
    @NonNls
    private static final String NON_NLS_YEAR_STRING = "Year";
    @NonNls
    private static final String NON_NLS_OPT_EXP_STRING = "Opt Exp";

    //--------------- predefined ---------------
    public static final ChartAggregationPeriod TICK = new ChartAggregationPeriod(CandlePeriod.valueOf(1, CandleType.TICK), "TICK");
    /**
     * Each predefined instance is built with a code equal to its constant name. The static block
     * maps that code both ways.
     */
    public static final ChartAggregationPeriod TICK_133 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(133, CandleType.TICK), "TICK_133");
    public static final ChartAggregationPeriod TICK_144 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(144, CandleType.TICK), "TICK_144");
    public static final ChartAggregationPeriod TICK_233 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(233, CandleType.TICK), "TICK_233");
    public static final ChartAggregationPeriod TICK_333 = new ChartAggregationPeriod(CandlePeriod.valueOf(333, CandleType.TICK), "TICK_333");
    public static final ChartAggregationPeriod TICK_400 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(400, CandleType.TICK), "TICK_400");
    public static final ChartAggregationPeriod TICK_512 = new ChartAggregationPeriod(CandlePeriod.valueOf(512, CandleType.TICK), "TICK_512");
    public static final ChartAggregationPeriod TICK_1600 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(1600, CandleType.TICK), "TICK_1600");
    public static final ChartAggregationPeriod TICK_3200 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(3200, CandleType.TICK), "TICK_3200");
    public static final ChartAggregationPeriod TICK_5000 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(5000, CandleType.TICK), "TICK_5000");
    public static final ChartAggregationPeriod TICK_10_000 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(10000, CandleType.TICK), "TICK_10_000");
    public static final ChartAggregationPeriod TICK_50_000 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(50000, CandleType.TICK), "TICK_50_000");
    public static final ChartAggregationPeriod TICK_100_000 =
        new ChartAggregationPeriod(CandlePeriod.valueOf(100000, CandleType.TICK), "TICK_100_000");
    public static final ChartAggregationPeriod MIN1 = new ChartAggregationPeriod(CandlePeriod.valueOf(1.0, CandleType.MINUTE), "MIN1");
    public static final ChartAggregationPeriod MIN2 = new ChartAggregationPeriod(CandlePeriod.valueOf(2.0, CandleType.MINUTE), "MIN2");
    public static final ChartAggregationPeriod MIN3 = new ChartAggregationPeriod(CandlePeriod.valueOf(3.0, CandleType.MINUTE), "MIN3");
    public static final ChartAggregationPeriod MIN4 = new ChartAggregationPeriod(CandlePeriod.valueOf(4.0, CandleType.MINUTE), "MIN4");
    public static final ChartAggregationPeriod MIN5 = new ChartAggregationPeriod(CandlePeriod.valueOf(5.0, CandleType.MINUTE), "MIN5");
    public static final ChartAggregationPeriod MIN10 = new ChartAggregationPeriod(CandlePeriod.valueOf(10.0, CandleType.MINUTE), "MIN10");
    public static final ChartAggregationPeriod MIN15 = new ChartAggregationPeriod(CandlePeriod.valueOf(15.0, CandleType.MINUTE), "MIN15");
    public static final ChartAggregationPeriod MIN20 = new ChartAggregationPeriod(CandlePeriod.valueOf(20.0, CandleType.MINUTE), "MIN20");
    public static final ChartAggregationPeriod MIN30 = new ChartAggregationPeriod(CandlePeriod.valueOf(30.0, CandleType.MINUTE), "MIN30");

    public static final ChartAggregationPeriod HOUR1 = new ChartAggregationPeriod(CandlePeriod.valueOf(1.0, CandleType.HOUR), "HOUR1");
    public static final ChartAggregationPeriod HOUR2 = new ChartAggregationPeriod(CandlePeriod.valueOf(2.0, CandleType.HOUR), "HOUR2");
    public static final ChartAggregationPeriod HOUR4 = new ChartAggregationPeriod(CandlePeriod.valueOf(4.0, CandleType.HOUR), "HOUR4");
    public static final ChartAggregationPeriod HOUR6 = new ChartAggregationPeriod(CandlePeriod.valueOf(6.0, CandleType.HOUR), "HOUR6");
    public static final ChartAggregationPeriod HOUR12 = new ChartAggregationPeriod(CandlePeriod.valueOf(12.0, CandleType.HOUR), "HOUR12");
    public static final ChartAggregationPeriod HOUR24 = new ChartAggregationPeriod(CandlePeriod.valueOf(24.0, CandleType.HOUR), "HOUR24");

    public static final ChartAggregationPeriod DAY = new ChartAggregationPeriod(CandlePeriod.valueOf(1.0, CandleType.DAY), "DAY");
    public static final ChartAggregationPeriod DAY2 = new ChartAggregationPeriod(CandlePeriod.valueOf(2.0, CandleType.DAY), "DAY2");
    public static final ChartAggregationPeriod DAY3 = new ChartAggregationPeriod(CandlePeriod.valueOf(3.0, CandleType.DAY), "DAY3");
    public static final ChartAggregationPeriod DAY4 = new ChartAggregationPeriod(CandlePeriod.valueOf(4.0, CandleType.DAY), "DAY4");

    public static final ChartAggregationPeriod WEEK = new ChartAggregationPeriod(CandlePeriod.valueOf(1.0, CandleType.WEEK), "WEEK");
    public static final ChartAggregationPeriod MONTH = new ChartAggregationPeriod(CandlePeriod.valueOf(1.0, CandleType.MONTH), "MONTH");
    /**
     * QUARTER is a three-month candle period. Its "QUARTER" code makes createNames replace the
     * month naming with the quarter strings.
     */
    public static final ChartAggregationPeriod QUARTER = new ChartAggregationPeriod(CandlePeriod.valueOf(3.0, CandleType.MONTH), "QUARTER");
    /**
     * The YEAR candle type has no case in the createNames switch. The "YEAR" code is what gives
     * this instance its Year names.
     */
    public static final ChartAggregationPeriod YEAR = new ChartAggregationPeriod(CandlePeriod.valueOf(1.0, CandleType.YEAR), "YEAR");
    public static final ChartAggregationPeriod OPT_EXP = new ChartAggregationPeriod(CandlePeriod.valueOf(1.0, CandleType.OPTEXP), "OPT_EXP");

    /**
     * List order matters. getPredefinedPeriods(from, to) slices this list by position, and
     * getChartAggrPeriod scans it front to back and returns the first match. List.of makes the
     * list immutable, so it can be handed out directly.
     */
    private static final List<ChartAggregationPeriod> PREDEFINED_PERIODS_READONLY = List.of(
        TICK, TICK_133, TICK_144, TICK_233, TICK_333, TICK_400, TICK_512, TICK_1600, TICK_3200, TICK_5000, TICK_10_000, TICK_50_000,
        TICK_100_000,
        MIN1, MIN2, MIN3, MIN4, MIN5, MIN10, MIN15, MIN20, MIN30,
        HOUR1, HOUR2, HOUR4, HOUR6, HOUR12, HOUR24,
        DAY, DAY2, DAY3, DAY4,
        WEEK, MONTH, OPT_EXP, QUARTER, YEAR
    );

    /**
     * DO NOT USE THIS MAP FOR DETECT PREDEFINED AGGREGATION PERIOD!
     */
    private static final Map<String, ChartAggregationPeriod> RECORD_NAME_TO_PERIOD_MAP = new HashMap<>();
    /**
     * Short name to predefined instance. Only the predefined periods are put here, so custom
     * periods are not found by short name.
     */
    private static final Map<String, ChartAggregationPeriod> SHORT_NAME_TO_AGGREGATION_PERIOD = new HashMap<>();
    /**
     * Keyed by CandlePeriod, so lookups rely on CandlePeriod's own equals and hashCode, not on
     * instance identity.
     */
    private static final HashMap<CandlePeriod, ChartAggregationPeriod> CANDLE_PERIOD_TO_PREDEFINED = new HashMap<>();

    /**
     * The keys compare by candle period. Any instance whose period equals a predefined one
     * therefore gets that predefined code from getCode.
     */
    private static final Map<ChartAggregationPeriod, String> TO_CODES = new HashMap<>();
    private static final Map<String, ChartAggregationPeriod> FROM_CODES = new HashMap<>();

    private static final long serialVersionUID = 6410310956200660731L;

    static {
        // The static block comes after the predefined constants and the maps in the source text,
        // so both already exist when it runs.
        for (ChartAggregationPeriod value : PREDEFINED_PERIODS_READONLY) {
            // HashMap.put replaces an earlier entry with the same key. For example, "5 min" gives
            // key "5m" and "Day" gives "D".
            SHORT_NAME_TO_AGGREGATION_PERIOD.put(value.getShortName(), value);
            // An instance is skipped if its record name equals the generic candle record's name,
            // unless it is YEAR. getAggregationPeriod only sees the periods stored here.
            if (value == YEAR || !value.recordName.equals(CandleRecord.getInstance().getName())) {
                RECORD_NAME_TO_PERIOD_MAP.put(value.recordName, value);
            }
            // Every predefined instance carries a non-null code, so the reverse map never gets a
            // null key from this loop.
            TO_CODES.put(value, value.code);
            FROM_CODES.put(value.code, value);
            CANDLE_PERIOD_TO_PREDEFINED.put(value.period, value);
        }
    }

    /**
     * This is the sole basis of equals and hashCode.
     */
    @NotNull
    private final CandlePeriod period;

    /**
     * Null for custom periods made through the one-argument constructor.
     */
    @Nullable
    private final String code;
    /**
     * Taken from CandleRecordUtil for the period when the instance is built.
     */
    @NotNull
    private final String recordName;
    /*
     * -------- notice:
     * Name -- is the non-localized name of period
     * Localized name -- is name which will be used in the regular user interface
     */
    @NotNull
    @NonNls
    private String name; // tick is instead of 1 ticks
    @NotNull
    private final TimeInterval timeInterval;
    /**
     * Period interval in millis; for option expiration one day is added.
     */
    private final long value;
    /**
     * Both localized fields are written only by createNames.
     */
    private String localizedName;
    private String localizedShortName;

    /**
     * Used for custom periods. The null code means createNames never applies the quarter or year
     * names.
     */
    private ChartAggregationPeriod(CandlePeriod period) {
        this(period, null);
    }

    /**
     * The order of steps matters. createNames needs period and code, and the TimeInterval is built
     * from the final name, so it must come after createNames.
     */
    private ChartAggregationPeriod(@NotNull CandlePeriod period, @NonNls @Nullable String code) {
        this.period = period;
        this.code = code;
        this.recordName = CandleRecordUtil.getRecordByPeriod(period).getName();
        this.createNames();
        // For option expiration the value is the OPTEXP interval plus 86400000 ms, which is one
        // day (24 × 60 × 60 × 1000). Every other period uses its own interval in milliseconds.
        this.value = isOptExp() ? CandleType.OPTEXP.getPeriodIntervalMillis() + 86400000L : period.getPeriodIntervalMillis();
        this.timeInterval = TimeIntervalFactory.createFromAnyPeriod(period, name);
    }

    @NotNull
    public CandlePeriod getPeriod() {
        return period;
    }

    /**
     * Returns null for any short name that is not one of the predefined periods.
     */
    public static ChartAggregationPeriod getPeriodByShortName(final String shortName) {
        return SHORT_NAME_TO_AGGREGATION_PERIOD.get(shortName);
    }

    /**
     * Keeps the text up to one character past the first space and then removes spaces. For
     * example, "10 min" becomes substring "10 m", which becomes "10m", and "2 Days" becomes "2D".
     * A name without a space gives its first character, such as "Week" giving "W". An empty name
     * makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    public static String makeShortName(final String name) {
        final int spaceIndex = name.indexOf(' ');
        if (spaceIndex != -1)
            return name.substring(0, spaceIndex + 2).replace(" ", "");
        else
            return String.valueOf(name.charAt(0));
    }

    /**
     * @deprecated Do not use it.
     */
    @SuppressWarnings("DeprecatedIsStillUsed")
    @Deprecated
    public long getValue() {
        return value;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getRecordName() {
        return recordName;
    }

    /**
     * The period value is truncated to int and then widened to long, so a value of 1.5 gives 1.
     * This applies to every candle type, not only ticks.
     */
    public long getTicks() {
        return (int) period.getValue();
    }

    public boolean isIntraday() {
        return CandlePeriodUtil.isIntraday(period);
    }

    public boolean isDaily() {
        return CandlePeriodUtil.isDaily(period);
    }

    public boolean isTick() {
        return period.getType() == CandleType.TICK;
    }

    public boolean isOptExp() {
        return period.getType() == CandleType.OPTEXP;
    }

    /**
     * Any type outside the five listed counts as time-based, and that includes OPTEXP.
     */
    public boolean isTime() {
        CandleType type = period.getType();
        return type != CandleType.VOLUME
            && type != CandleType.TICK
            && type != CandleType.PRICE
            && type != CandleType.PRICE_MOMENTUM
            && type != CandleType.PRICE_RENKO;
    }

    /**
     * Starts from period.toString() as the default for every name, then lets the switch on type
     * override it, then lets the code override it. Types with no case, such as YEAR, keep the
     * defaults.
     */
    private void createNames() {
        name = period.toString();
        localizedName = name;
        // At this point name still holds period.toString(), so the default localized short name is
        // derived from that string, not from the final name.
        localizedShortName = getShortName();
        // The count is truncated to int. A 1.5-minute period is named "1 min".
        int value = (int) period.getValue();
        switch (period.getType()) {
        case TICK:
            // A count of 1 gives "Tick" and "T". A count of 133 gives "133 ticks" and "133t".
            name = value == 1 ? NON_NLS_ONE_TICK_STRING : value + NON_NLS_TICKS_SUFFIX;
            localizedName = value == 1 ? ONE_TICK_STRING : value + TICKS_SUFFIX;
            localizedShortName = value == 1 ? ONE_TICK_SHORT_STRING : value + TICKS_SHORT_SUFFIX;
            break;
        case MINUTE:
            name = value + NON_NLS_MIN_SUFFIX;
            localizedName = value + MIN_SUFFIX;
            localizedShortName = value + MIN_SHORT_SUFFIX;
            break;
        case HOUR:
            name = value == 1 ? NON_NLS_ONE_HOUR_STRING : value + NON_NLS_HOURS_SUFFIX;
            // The localized one-hour name is built as "1" plus the suffix, because the localized
            // suffix carries its own leading space. The non-localized form uses the fixed "1 hour"
            // instead.
            localizedName = value == 1 ? ("1" + ONE_HOUR_SUFFIX) : value + HOURS_SUFFIX;
            // Hours have no single-count short form, so 1 hour gives "1h".
            localizedShortName = value + HOURS_SHORT_SUFFIX;
            break;
        case DAY:
            name = value == 1 ? NON_NLS_ONE_DAY_STRING : value + NON_NLS_DAYS_SUFFIX;
            localizedName = value == 1 ? ONE_DAY_STRING : value + DAYS_SUFFIX;
            localizedShortName = value + DAYS_SHORT_SUFFIX;
            break;
        case WEEK:
            name = NON_NLS_WEEK_STRING;
            localizedName = WEEK_STRING;
            localizedShortName = WEEK_SHORT_NAME;
            break;
        case MONTH:
            name = NON_NLS_MONTH_STRING;
            localizedName = MONTH_STRING;
            localizedShortName = MONTH_SHORT_NAME;
            break;
        case OPTEXP:
            name = NON_NLS_OPT_EXP_STRING;
            localizedName = OPT_EXP_STRING;
            localizedShortName = OPT_EXP_SHORT_NAME;
            break;
        // Types with no case keep the names set from period.toString() at the top of the method.
        default:
            break;
        }
        // equalsIgnoreCase returns false for a null code, so custom periods never take this
        // branch.
        if (QUARTER_STR.equalsIgnoreCase(code)) {
            name = NON_NLS_QUARTER_STRING;
            localizedName = QUARTER_STRING;
            localizedShortName = QUARTER_SHORT_NAME;
        } else if (YEAR_STR.equalsIgnoreCase(code)) {
            name = NON_NLS_YEAR_STRING;
            localizedName = YEAR_STRING;
            localizedShortName = YEAR_SHORT_NAME;
        }
    }

    /**
     * Returns the localized name of the period (e.g. Tick, 25 ticks, 1 min, 5 min etc.)
     *
     * @return string representation of this period
     */
    @Override
    public String toString() {
        return getLocalizedName();
    }

    public String getShortName() {
        // OPTEXP always gets the fixed text "OptX". Other types get a short name derived from the
        // current name. Once createNames has finished, that name is the overridden one: "Month"
        // gives "M", and QUARTER gives "Q".
        return period.getType() == CandleType.OPTEXP ? "OptX" : makeShortName(getName());
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public String getLocalizedShortName() {
        return localizedShortName;
    }

    /**
     * Returns preferences code for predefined period.
     *
     * Be careful!
     * Please prefer using of new method {@link ChartAggregationPeriod#getPeriod()}.
     *
     * @return preference code for this period if it predefined or null in another case.
     */
    @Deprecated
    public String getCode() {
        // Looks up the code by candle-period equality, not identity. Periods with no predefined
        // match get null.
        return TO_CODES.get(this);
    }

    @NotNull
    public TimeInterval getTimeInterval() {
        return timeInterval;
    }

    // Periods are compared by their candle period
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (!(o instanceof ChartAggregationPeriod))
            return false;

        // Only the candle period is compared. Code, names and record name do not affect equality.
        return this.period.equals(((ChartAggregationPeriod) o).period);
    }

    @Override
    public int hashCode() {
        return period.hashCode();
    }

    /**
     * Serialization writes a SerializationProxy in place of this object, so none of this class's
     * fields go into the stream.
     */
    @SuppressWarnings("RedundantThrows")
    protected Object writeReplace() throws ObjectStreamException {
        return new SerializationProxy(this);
    }

    @Deprecated
    public static ChartAggregationPeriod getAggregationPeriod(final String qdRecordName) {
        return RECORD_NAME_TO_PERIOD_MAP.get(qdRecordName);
    }

    @Deprecated
    public static ChartAggregationPeriod getChartAggrPeriod(long value) {
        // 86400000 ms returns DAY directly. This puts DAY ahead of any earlier list entry with the
        // same value.
        if (value == 86400000L)
            return DAY;
        // A linear scan in list order that returns the first period whose legacy value equals the
        // input. It returns null when nothing matches.
        for (ChartAggregationPeriod period : PREDEFINED_PERIODS_READONLY) {
            if (period.getValue() == (double) value)
                return period;
        }
        return null;
    }

    public static ChartAggregationPeriod getPredefinedPeriod(CandlePeriod period) {
        return CANDLE_PERIOD_TO_PREDEFINED.get(period);
    }

    /**
     * @deprecated Please prefer using of new method {@link ChartAggregationPeriod#getPeriod()}.
     */
    @Deprecated
    public static ChartAggregationPeriod findByCode(String code) {
        return FROM_CODES.get(code);
    }

    /**
     * Builds a new filtered list on every call. Tick periods are left out, and the relative order
     * of the rest is kept.
     */
    public static List<ChartAggregationPeriod> getNonTickPredefinedPeriods() {
        return PREDEFINED_PERIODS_READONLY.stream().filter(cap -> !cap.isTick()).collect(Collectors.toList());
    }

    /**
     * Returns the shared immutable list itself. Any attempt to modify it throws
     * UnsupportedOperationException.
     */
    public static List<ChartAggregationPeriod> getPredefinedPeriods() {
        return PREDEFINED_PERIODS_READONLY;
    }

    /**
     * Selects a range of the predefined list by position, following the list's declared order.
     */
    public static List<ChartAggregationPeriod> getPredefinedPeriods(ChartAggregationPeriod from, ChartAggregationPeriod to) {
        return ChartDataUtils.subList(from, to, PREDEFINED_PERIODS_READONLY);
    }

    /**
     * Creates period through parsing string representation of it.
     * <p>
     * For example, <i>DAY</i> for daily data and <i>10m</i> for 10 minutes data.
     *
     * @param period string representation of period
     * @return parsed period
     */
    @NotNull
    public static ChartAggregationPeriod create(String period) {
        // The parsed candle period goes through create(CandlePeriod). A string that names a
        // predefined period therefore returns the shared constant.
        CandlePeriod candlePeriod = CandlePeriod.parse(period);
        return create(candlePeriod);
    }

    /**
     * Each call with a non-predefined period builds a new instance. Such instances still compare
     * equal to each other by period.
     */
    public static ChartAggregationPeriod create(CandlePeriod period) {
        var aggPeriod = getPredefinedPeriod(period);
        if (aggPeriod == null) {
            aggPeriod = new ChartAggregationPeriod(period); // custom period
        }
        return aggPeriod;
    }

    public static boolean isPredefinedPeriod(ChartAggregationPeriod aggPeriod) {
        // Checks by candle period. A custom instance whose period equals a predefined one also
        // returns true.
        return CANDLE_PERIOD_TO_PREDEFINED.containsKey(aggPeriod.period);
    }

    // Just for serialization
    private static class SerializationProxy implements Serializable {
        /**
         * This proxy stands in for ChartAggregationPeriod in Java serialization streams.
         */
        private static final long serialVersionUID = -6704171914863844362L;

        /**
         * We keep data about period as string id.
         *
         * @see CandlePeriod
         */
        private String periodIdentifier;

        SerializationProxy(ChartAggregationPeriod period) {
            // Stores only the candle period's string form. Names, code and interval are recomputed
            // on reading.
            this.periodIdentifier = period.getPeriod().toString();
        }

        protected Object readResolve() {
            // Going through create maps a predefined period back to its shared constant. Identity
            // checks such as == TICK still hold after deserialization, and localized names follow
            // the reading side's locale.
            return ChartAggregationPeriod.create(periodIdentifier);
        }
    }
}
