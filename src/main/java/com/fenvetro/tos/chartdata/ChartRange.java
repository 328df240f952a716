/*
 * Models a chart's time span as a length plus a Calendar unit. Standard spans are fixed constants,
 * special spans (today, week-to-date, year-to-date, none, maximum) are subclasses, and custom
 * spans are built on demand. Each non-custom instance registers itself under its compact English
 * code while it is constructed, so getChartRangeByShortName and deserialization return those same
 * objects, while unknown codes are parsed into new custom instances. getBeginDate turns a span
 * into a start time by moving a per-thread CST calendar back through scrollTimeBack, counting only
 * trading days for day spans and snapping to midnight or to a symbol's composite rollover. A
 * reflection pass also maps each public constant's field name to its object.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.TimingCache;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.control.ChartRangeHelper;
import com.fenvetro.util.CommonTimeUtil;
import com.fenvetro.util.Timing;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chart range type with symbol-aware functionality
 */
@SuppressWarnings({"WeakerAccess", "ClassNameSameAsAncestorName", "SerializableHasSerializationMethods", "JavadocReference"})
public class ChartRange implements Serializable {
    private static final long serialVersionUID = 1L;

    // Display-name patterns and unit words come from the localizer with English fallbacks. They
    // are declared above the constants because each standard constant's constructor formats its
    // names with them, and static fields are initialized in textual order.
    private static final String NAME_FORMAT = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.NameFormat", "%1$d %2$s");
    private static final String SHORT_NAME_FORMAT = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.ShortNameFormat", "%1$d %2$s");

    private static final String MILLIS_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.MillisUnitName", "millis");
    private static final String ONE_DAY_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.OneDayUnitName", "day");
    private static final String DAYS_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.DaysUnitName", "days");
    private static final String ONE_MONTH_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.OneMonthUnitName", "month");
    private static final String MONTHS_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.MonthsUnitName", "months");
    private static final String ONE_YEAR_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.OneYearUnitName", "year");
    private static final String YEARS_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.YearsUnitName", "years");

    private static final String MILLIS_SHORT_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.MillisShortUnitName", "millis");
    private static final String DAY_SHORT_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.DayShortUnitName", "d");
    private static final String MONTH_SHORT_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.MonthShortUnitName", "m");
    private static final String YEAR_SHORT_UNIT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.YearShortUnitName", "y");

    private static final String YTD_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.ChartRangeYtd.Ytd", "YTD");
    private static final String YTD_SHORT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.ChartRangeYtd.YtdShortName", "YTD");
    private static final String WTD_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.ChartRangeWtd.Wtd", "WTD");
    private static final String WTD_SHORT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.ChartRangeWtd.WtdShortName", "WTD");
    private static final String TODAY_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.ChartRangeToday.Today", "Today");
    private static final String TODAY_SHORT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.ChartRangeToday.TodayShortName", "Today");
    private static final String MAX_AVAILABLE = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.ChartRangeMax.MaxAvailable", "Max available");
    private static final String MAX_SHORT_NAME = LocalizerHook.getString_u("toschart.tos.chartdata.ChartRange.ChartRangeMax.MaxShortName", "Max");

    // Fixed English unit codes used to build and parse compact codes such as 5d or 3m. They are
    // kept apart from the localized words so the codes stay the same in every locale.
    @NonNls
    private static final String MILLIS_NON_NLS_CODE = "millis";
    @NonNls
    private static final String DAY_NON_NLS_CODE = "d";
    @NonNls
    private static final String MONTH_NON_NLS_CODE = "m";
    @NonNls
    private static final String YEAR_NON_NLS_CODE = "y";

    private static final Logging log = Logging.getLogging(ChartRange.class);

    // Registry of non-custom instances keyed by compact code, filled by the constructor. It must
    // be declared before the constants below, otherwise it would still be null when their
    // constructors try to add to it.
    private static final Map<String, ChartRange> SHORT_NAME_WO_SPACE_TO_CHART_RANGE = new HashMap<>();

    // Standard instances; constructing each one registers it, so getChartRangeByShortName returns
    // these same objects for their codes.
    public static final ChartRange TODAY = new ChartRangeToday();
    public static final ChartRange WTD = new ChartRangeWtd();
    public static final ChartRange DAY1 = new ChartRange(1, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY2 = new ChartRange(2, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY3 = new ChartRange(3, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY4 = new ChartRange(4, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY5 = new ChartRange(5, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY10 = new ChartRange(10, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY15 = new ChartRange(15, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY20 = new ChartRange(20, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY30 = new ChartRange(30, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY90 = new ChartRange(90, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY180 = new ChartRange(180, Calendar.DAY_OF_YEAR);
    public static final ChartRange DAY360 = new ChartRange(360, Calendar.DAY_OF_YEAR);
    public static final ChartRange MONTH1 = new ChartRange(1, Calendar.MONTH);
    public static final ChartRange MONTH3 = new ChartRange(3, Calendar.MONTH);
    public static final ChartRange MONTH6 = new ChartRange(6, Calendar.MONTH);
    public static final ChartRange MONTH9 = new ChartRange(9, Calendar.MONTH);
    public static final ChartRange YTD = new ChartRangeYtd();
    public static final ChartRange YEAR1 = new ChartRange(1, Calendar.YEAR);
    public static final ChartRange YEAR2 = new ChartRange(2, Calendar.YEAR);
    public static final ChartRange YEAR3 = new ChartRange(3, Calendar.YEAR);
    public static final ChartRange YEAR4 = new ChartRange(4, Calendar.YEAR);
    public static final ChartRange YEAR5 = new ChartRange(5, Calendar.YEAR);
    public static final ChartRange YEAR10 = new ChartRange(10, Calendar.YEAR);
    public static final ChartRange YEAR15 = new ChartRange(15, Calendar.YEAR);
    public static final ChartRange YEAR20 = new ChartRange(20, Calendar.YEAR);
    // DEFAULT is the same object as YEAR1, not a separate range.
    public static final ChartRange DEFAULT = YEAR1;
    // NULL is in neither list below, so both canBeIntraday and canBeDaily report false for it; MAX
    // is listed only with the daily ranges.
    public static final ChartRange NULL = new ChartRangeNull();
    public static final ChartRange MAX = new ChartRangeMax();

    // Standard ranges offered for intraday charts; getIntradays returns this array itself rather
    // than a copy, and canBeIntraday tests membership in it for non-custom ranges.
    private static final ChartRange[] INTRADAY_RANGES = {
        TODAY,
        WTD,
        DAY1,
        DAY2,
        DAY3,
        DAY4,
        DAY5,
        DAY10,
        DAY15,
        DAY20,
        DAY30,
        DAY90,
        DAY180,
        DAY360
    };

    // Counterpart list for daily charts, used the same way by getDaily and canBeDaily.
    private static final ChartRange[] DAILY_RANGES = {
        YTD,
        MONTH1,
        MONTH3,
        MONTH6,
        MONTH9,
        YEAR1,
        YEAR2,
        YEAR3,
        YEAR4,
        YEAR5,
        YEAR10,
        YEAR15,
        YEAR20,
        MAX
    };


    private final String name;
    private final String shortName;
    // Compact English code, for example 5d, used as the registry key, the serialized form and the
    // JSON value.
    private final String shortNameWithoutSpace;
    // Number of units; it is zero for the special subclasses, which compute their begin date
    // without it.
    private final long length;
    protected final int unit;
    private final boolean custom;


    // Lazily computed answers of canBeDaily and canBeIntraday; null means not yet computed.
    private Boolean canBeDaily;
    private Boolean canBeIntraday;


    // Maps between public static field names and the objects they hold, filled by the static block
    // below; FROM_CODES backs findByCode and TO_CODES backs getCode.
    private static final Map<Object, String> TO_CODES = new HashMap<>();
    private static final Map<String, Object> FROM_CODES = new HashMap<>();

    static {
        // Runs after all constants above exist, so field.get returns the live objects. getFields
        // lists only public fields, so the private maps and arrays are skipped, and every public
        // static field here holds a ChartRange. Because DEFAULT and YEAR1 hold the same object,
        // FROM_CODES gets both names while TO_CODES keeps whichever of the two is put last.
        Class<?> intervalClass = ChartRange.class;
        Field[] fields = intervalClass.getFields();
        for (Field field : fields) {
            if ((field.getModifiers() & Modifier.STATIC) > 0) {
                String name = field.getName();
                Object interval = null;
                try {
                    // If access fails, the error is logged and a null value is still mapped to the
                    // field name.
                    interval = field.get(null);
                } catch (IllegalAccessException e) {
                    log.error(e.getMessage(), e);
                }
                TO_CODES.put(interval, name);
                FROM_CODES.put(name, interval);
            }
        }
    }

    /**
     * Builds custom ChartRange
     * @param length length of range, must be positive (greater than 0)
     * @param unit calendar field unit, one of {@link Calendar#MILLISECOND}, {@link Calendar#DAY_OF_YEAR},
     *             {@link Calendar#MONTH} or {@link Calendar#YEAR}
     * @return custom ChartRange with provided length and unit
     * @throws IllegalArgumentException when length is not positive or when unit is not one of supported units
     */
    public static ChartRange buildCustom(long length, int unit) {
        // Zero and negative lengths are rejected before any name is built.
        if (length <= 0) {
            throw new IllegalArgumentException("Length should be positive and greater then zero, given: " + length);
        }
        if (!isSupportedUnit(unit)) {
            throw new IllegalArgumentException("Unsupported unit: " + unit + ", supported are listed in javadoc");
        }
        // Custom ranges bypass the registry, so buildCustom(5, Calendar.DAY_OF_YEAR) returns a new
        // object that is not equal to DAY5, because equals compares the custom flag.
        return new ChartRange(length, unit, true);
    }

    /**
     * @return true when ChartRange is custom or false otherwise
     */
    public boolean isCustom() {
        return custom;
    }

    // These four units are exactly the ones the name builders and scrollTimeBack handle; any other
    // unit would make createName throw.
    private static boolean isSupportedUnit(int unit) {
        return unit == Calendar.MILLISECOND || unit == Calendar.DAY_OF_YEAR || unit == Calendar.MONTH || unit == Calendar.YEAR;
    }

    // Builds the long display name, picking the singular word only for length 1. With the default
    // format, (1, DAY_OF_YEAR) gives "1 day" and (3, MONTH) gives "3 months". Milliseconds have no
    // singular form.
    private static String createName(long length, int unit) {
        switch (unit) {
            case Calendar.MILLISECOND:
                return formatName(length, MILLIS_UNIT_NAME);
            case Calendar.DAY_OF_YEAR:
                return formatName(length, length == 1 ? ONE_DAY_UNIT_NAME : DAYS_UNIT_NAME);
            case Calendar.MONTH:
                return formatName(length, length == 1 ? ONE_MONTH_UNIT_NAME : MONTHS_UNIT_NAME);
            case Calendar.YEAR:
                return formatName(length, length == 1 ? ONE_YEAR_UNIT_NAME : YEARS_UNIT_NAME);
            default:
                throw new IllegalArgumentException("Unsupported unit: " + unit);
        }
    }

    private static String formatName(long length, String unitName) {
        return String.format(NAME_FORMAT, length, unitName);
    }

    // Builds the abbreviated display name; with the default format, (3, MONTH) gives "3 m" and
    // (10, YEAR) gives "10 y".
    private static String createShortName(long length, int unit) {
        switch (unit) {
            case Calendar.MILLISECOND:
                return formatShortName(length, MILLIS_SHORT_UNIT_NAME);
            case Calendar.DAY_OF_YEAR:
                return formatShortName(length, DAY_SHORT_UNIT_NAME);
            case Calendar.MONTH:
                return formatShortName(length, MONTH_SHORT_UNIT_NAME);
            case Calendar.YEAR:
                return formatShortName(length, YEAR_SHORT_UNIT_NAME);
            default:
                throw new IllegalArgumentException("Unsupported unit: " + unit);
        }
    }

    private static String formatShortName(long length, String shortUnitName) {
        return String.format(SHORT_NAME_FORMAT, length, shortUnitName);
    }

    // Builds the locale-independent code by appending the unit code to the length, so (3, MONTH)
    // gives 3m and (250, MILLISECOND) gives 250millis; parseShortNameWoSpaceCustom reverses this.
    @NonNls
    private static String createShortNameWithoutSpace(long length, int unit) {
        switch (unit) {
            case Calendar.MILLISECOND:
                return length + MILLIS_NON_NLS_CODE;
            case Calendar.DAY_OF_YEAR:
                return length + DAY_NON_NLS_CODE;
            case Calendar.MONTH:
                return length + MONTH_NON_NLS_CODE;
            case Calendar.YEAR:
                return length + YEAR_NON_NLS_CODE;
            default:
                throw new IllegalArgumentException("Unsupported unit: " + unit);
        }
    }

    // Splits the leading digits from the rest, so "15d" gives length 15 and unit text "d", then
    // buildCustom(15, DAY_OF_YEAR). Text without leading digits, an unknown suffix such as "15w",
    // or length 0 all end in IllegalArgumentException. A digit run too long for a long makes
    // Long.parseLong throw NumberFormatException, which is a subclass of it.
    private static ChartRange parseShortNameWoSpaceCustom(@NotNull String name) {
        Pattern p = Pattern.compile("^\\d+");
        Matcher m = p.matcher(name);
        if (!m.find()) {
            throw new IllegalArgumentException("Missing length at start, given short name: " + name);
        }
        String lengthString = m.group();
        long length = Long.parseLong(lengthString);
        String unitString = name.substring(lengthString.length());
        int unit = parseUnit(unitString);
        return buildCustom(length, unit);
    }

    // Matching is exact and case-sensitive, so "D" or "days" is rejected.
    private static int parseUnit(@NonNls String unitName) {
        switch (unitName) {
            case MILLIS_NON_NLS_CODE:
                return Calendar.MILLISECOND;
            case DAY_NON_NLS_CODE:
                return Calendar.DAY_OF_YEAR;
            case MONTH_NON_NLS_CODE:
                return Calendar.MONTH;
            case YEAR_NON_NLS_CODE:
                return Calendar.YEAR;
            default:
                throw new IllegalArgumentException("Unknown unit name: " + unitName);
        }
    }

    // One CST calendar per thread, so begin-date calculations can mutate it without sharing state
    // across threads; each call sets its time before use.
    private static final ThreadLocal<Calendar> CST_INSTANCE = ThreadLocal.withInitial(Timing.CST::getCalendar);
    // Trading-day table that scrollTimeBack uses to walk back over days.
    private static final TimingCache TIMING_CACHE = initializeTimingCache();

    private static TimingCache initializeTimingCache() {
        // Cache starts 750 days before the current time
        TimingCache cache = new TimingCache();
        // 750 days times 86,400,000 ms per day gives 64,800,000,000 ms.
        cache.initialize(System.currentTimeMillis() - 64800000000L);
        return cache;
    }

    // Standard constants use this constructor, which marks them non-custom.
    private ChartRange(long length, int unit) {
        this(length, unit, false);
    }

    // Derives all three names from length and unit; an unsupported unit throws here before the
    // object is built.
    private ChartRange(long length, int unit, boolean custom) {
        this(createName(length, unit),
            createShortName(length, unit),
            createShortNameWithoutSpace(length, unit),
            length,
            unit,
            custom);
    }

    // Takes names directly, which lets the special subclasses supply fixed names such as Today or
    // Max instead of formatted ones.
    private ChartRange(
        @NotNull String name,
        @NotNull String shortName,
        @NotNull String shortNameWithoutSpace,
        long length,
        int unit,
        boolean custom
    ) {
        this.name = name;
        this.length = length;
        this.unit = unit;
        this.custom = custom;
        this.shortName = shortName;
        this.shortNameWithoutSpace = shortNameWithoutSpace;
        // Only non-custom instances are registered, and a later registration with the same code
        // replaces an earlier one.
        if (!custom) {
            SHORT_NAME_WO_SPACE_TO_CHART_RANGE.put(this.shortNameWithoutSpace, this);
        }
    }

    /**
     * Build short name without space and in english.
     * For standard intervals format is <code>56d</code> for days, <code>3m</code> for months,
     * <code>5y</code> for years etc.
     * For today the format is <code>Today</code> and for YTD the format is <code>YTD</code>.
     */
    public String getShortNameWithoutSpace() {
        return shortNameWithoutSpace;
    }

    /**
     * Get standard or custom {@link ChartRange} object by {@link #getShortNameWithoutSpace()}.
     * @param shortName short name to parse
     * @return standard or custom {@link ChartRange} object created from provided format
     * @throws IllegalArgumentException when provided short name can not be parsed or assigned to any standard interval
     */
    @NotNull
    public static ChartRange getChartRangeByShortName(String shortName) {
        // A code that matches a registered standard range, such as 5d, YTD or No, returns that
        // instance. Anything else, such as 7d, is parsed into a new custom range, so codes like
        // Today or Max resolve only through the registry.
        ChartRange result = SHORT_NAME_WO_SPACE_TO_CHART_RANGE.get(shortName);
        if (result != null) {
            return result;
        }
        return parseShortNameWoSpaceCustom(shortName);
    }

    // Returns the public field name holding this object, or null for custom ranges and any object
    // not stored in a public constant.
    public String getCode() {
        return TO_CODES.get(this);
    }

    // Returns null for an unknown field name.
    public static ChartRange findByCode(String code) {
        return (ChartRange) FROM_CODES.get(code);
    }

    @Override
    public String toString() {
        return name;
    }

    // Final shortcut without a symbol, so day ranges round to midnight; subclasses change behavior
    // by overriding the two-argument form.
    public final long getBeginDate(long currentTime) {
        return getBeginDate(currentTime, null);
    }

    // Loads the current time into this thread's calendar, moves it back with scrollTimeBack and
    // reads the result. The special subclasses override this and do not use scrollTimeBack.
    public long getBeginDate(long currentTime, @Nullable CompositeCandleSymbol symbol) {
        Calendar date = CST_INSTANCE.get();
        date.setTimeInMillis(currentTime);
        scrollTimeBack(date, symbol);
        return date.getTimeInMillis();
    }

    // Mutates the given calendar in place. Years and months go back by calendar arithmetic, then
    // to midnight: MONTH3 from a mid-afternoon time lands on midnight of the same day of month
    // three months earlier, clamped by Calendar when that day does not exist. Milliseconds are a
    // plain subtraction with no rounding. For the special subclasses length is 0, so a direct call
    // only rounds.
    public void scrollTimeBack(Calendar date, @Nullable CompositeCandleSymbol symbol) {
        switch (unit) {
            case Calendar.YEAR:
            case Calendar.MONTH:
                date.add(unit, -(int) length);
                CommonTimeUtil.roundToPreviousMidnight(date);
                break;
            case Calendar.DAY_OF_YEAR:
                // Steps back one day at a time and decrements the counter only when the day
                // reached is a trading day, so DAY2 across one non-trading day takes three steps.
                long counter = length;
                while (counter > 0) {
                    date.add(unit, -1);
                    Timing.Day currDay = TIMING_CACHE.getByTime(date.getTimeInMillis());
                    // A day ends at the symbol's composite rollover when a symbol is given,
                    // otherwise at the timing day's end.
                    long currRollover =
                        symbol != null
                            ? SymbolTimes.getCompositeRollover(currDay, symbol.getBaseComposite())
                            : currDay.day_end;

                    // If that end is already before the current moment, the moment belongs to the
                    // following trading day, which is looked up by the next day id.
                    Timing.Day actualTradingDay = currRollover < date.getTimeInMillis()
                        ? TIMING_CACHE.getById(currDay.day_id + 1)
                        : currDay;

                    if (actualTradingDay.isTrading()) {
                        counter--;
                    }
                }
                // The end point is then snapped back to the start of its session: just after the
                // previous composite rollover for a symbol with a non-empty base symbol, otherwise
                // to midnight.
                if (symbol != null && !symbol.getBaseSymbol().isEmpty()) {
                    date.setTimeInMillis(roundToPreviousRollover(symbol, date.getTimeInMillis()));
                } else {
                    CommonTimeUtil.roundToPreviousMidnight(date);
                }
                break;
            case Calendar.MILLISECOND:
                // With no rounding, 5000 millis from t gives exactly t - 5000.
                long result = date.getTimeInMillis() - length;
                date.setTimeInMillis(result);
                break;
            default:
                throw new IllegalArgumentException("Unsupported unit: " + unit);
        }
    }

    /**
     * Returns the moment right after the last composite rollover that precedes the given time
     */
    private static long roundToPreviousRollover(@NotNull CompositeCandleSymbol symbol, long time) {
        Timing.Day day = Timing.CST.getByTime(time);
        long rolloverTime = SymbolTimes.getCompositeRollover(day, symbol.getBaseComposite()) + 1;
        // Uses the shared CST timing rather than the cached table. If today's rollover is R and
        // time is earlier than R + 1, the result is the previous day's rollover plus 1 ms;
        // otherwise it is R + 1.
        if (rolloverTime > time) {
            rolloverTime = SymbolTimes.getCompositeRollover(day.day_id - 1, symbol.getBaseComposite()) + 1;
        }
        return rolloverTime;
    }

    // Two ranges are equal only when the custom flag, length, unit and display name all match, so
    // a custom 5-day range never equals DAY5 and the special ranges differ by name.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChartRange)) {
            return false;
        }
        ChartRange chartRange = (ChartRange) o;
        if (custom != chartRange.custom) {
            return false;
        }
        if (length != chartRange.length) {
            return false;
        }
        if (unit != chartRange.unit) {
            return false;
        }
        return name == null ? chartRange.name == null : name.equals(chartRange.name);
    }

    // Combines the same four fields as equals with multiplier 29, folding the 64-bit length into
    // 32 bits by XOR of its two halves.
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 29 * result + (int) (length ^ (length >>> 32));
        result = 29 * result + unit;
        result = 29 * result + (custom ? 1 : 0);
        return result;
    }

    public static ChartRange[] getIntradays() {
        return INTRADAY_RANGES;
    }

    public static ChartRange[] getDaily() {
        return DAILY_RANGES;
    }

    public String getShortName() {
        return shortName;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * @return length of chart range in units kind
     */
    public long getLength() {
        return length;
    }

    // Computed once and cached. A custom range asks ChartRangeHelper for its suitable aggregation
    // periods and answers true if any of them is intraday; a standard range just checks
    // INTRADAY_RANGES.
    public boolean canBeIntraday() {
        if (canBeIntraday == null) {
            canBeIntraday = custom ?
                ChartRangeHelper.getSuitablePeriods(this).stream().anyMatch(ChartAggregationPeriod::isIntraday) :
                Arrays.asList(INTRADAY_RANGES).contains(this);
        }
        return canBeIntraday;
    }

    // Follows the same pattern: true when a custom range has any non-intraday period, or when a
    // standard range is in DAILY_RANGES.
    public boolean canBeDaily() {
        if (canBeDaily == null) {
            canBeDaily = custom ?
                ChartRangeHelper.getSuitablePeriods(this).stream().anyMatch(agg -> !agg.isIntraday()) :
                Arrays.asList(DAILY_RANGES).contains(this);
        }
        return canBeDaily;
    }

    // Serialization writes only the code and the custom flag, and SerializationProxy maps them
    // back. Because the method is protected and non-final, the special subclasses inherit it too.
    protected Object writeReplace() {
        return new SerializationProxy(shortNameWithoutSpace, custom);
    }

    // Year-to-date range: starts at midnight of the first day of the current calendar year; the
    // symbol is ignored.
    public static class ChartRangeYtd extends ChartRange {
        @NonNls private static final String YTD_SHORT_NAME_WITHOUT_SPACE = "YTD";

        public ChartRangeYtd() {
            super(
                YTD_NAME,
                YTD_SHORT_NAME,
                YTD_SHORT_NAME_WITHOUT_SPACE,
                0,
                Calendar.DAY_OF_YEAR,
                false
            );
        }

        @Override
        public long getBeginDate(long currentTime, CompositeCandleSymbol symbol) {
            Calendar date = CST_INSTANCE.get();
            date.setTimeInMillis(currentTime);
            // Setting DAY_OF_YEAR to 1 keeps the year, so any time in a year maps back to that
            // year's January 1.
            date.set(Calendar.DAY_OF_YEAR, 1);
            CommonTimeUtil.roundToPreviousMidnight(date);
            return date.getTimeInMillis();
        }
    }

    // Week-to-date range, rounded to midnight, or to just after the previous composite rollover
    // when a symbol with a non-empty base symbol is given.
    public static class ChartRangeWtd extends ChartRange {
        @NonNls private static final String WTD_SHORT_NAME_WITHOUT_SPACE = "WTD";

        public ChartRangeWtd() {
            super(
                WTD_NAME,
                WTD_SHORT_NAME,
                WTD_SHORT_NAME_WITHOUT_SPACE,
                0,
                Calendar.DAY_OF_YEAR,
                false
            );
        }

        @Override
        public long getBeginDate(long currentTime, @Nullable CompositeCandleSymbol symbol) {
            Calendar date = CST_INSTANCE.get();
            date.setTimeInMillis(currentTime);
            // Calendar resolves MONDAY within the week defined by its first-day-of-week setting;
            // stepping back one day then gives the day before that Monday.
            date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            date.add(Calendar.DAY_OF_WEEK, -1);
            if (symbol != null && !symbol.getBaseSymbol().isEmpty()) {
                date.setTimeInMillis(roundToPreviousRollover(symbol, date.getTimeInMillis()));
            } else {
                CommonTimeUtil.roundToPreviousMidnight(date);
            }
            return date.getTimeInMillis();
        }
    }

    // Today range: starts just after the previous composite rollover for a symbol with a non-empty
    // base symbol, otherwise at the last midnight.
    public static class ChartRangeToday extends ChartRange {
        @NonNls private static final String TODAY_SHORT_NAME_WITHOUT_SPACE = "Today";

        public ChartRangeToday() {
            super(
                TODAY_NAME,
                TODAY_SHORT_NAME,
                TODAY_SHORT_NAME_WITHOUT_SPACE,
                0,
                Calendar.DAY_OF_YEAR,
                false
            );
        }

        @Override
        public long getBeginDate(long currentTime, @Nullable CompositeCandleSymbol symbol) {
            if (symbol != null && !symbol.getBaseSymbol().isEmpty()) {
                return roundToPreviousRollover(symbol, currentTime);
            } else {
                Calendar date = CST_INSTANCE.get();
                date.setTimeInMillis(currentTime);
                CommonTimeUtil.roundToPreviousMidnight(date);
                return date.getTimeInMillis();
            }
        }
    }

    // Empty range with code No: its begin date is the current time itself, so it covers no span.
    public static class ChartRangeNull extends ChartRange {
        @NonNls private static final String NULL_RANGE_NAME = "No";

        public ChartRangeNull() {
            super(
                NULL_RANGE_NAME,
                NULL_RANGE_NAME,
                NULL_RANGE_NAME,
                0,
                Calendar.DAY_OF_YEAR,
                false
            );
        }

        @Override
        public long getBeginDate(long currentTime, @Nullable CompositeCandleSymbol symbol) {
            return currentTime;
        }
    }

    // Maximum range: begins at TimeDef.MIN_QD_TIME regardless of the current time and symbol.
    public static class ChartRangeMax extends ChartRange {
        @NonNls private static final String MAX_SHORT_NAME_WITHOUT_SPACE = "Max";

        public ChartRangeMax() {
            super(
                MAX_AVAILABLE,
                MAX_SHORT_NAME,
                MAX_SHORT_NAME_WITHOUT_SPACE,
                0,
                Calendar.DAY_OF_YEAR,
                false
            );
        }

        @Override
        public long getBeginDate(long currentTime, @Nullable CompositeCandleSymbol symbol) {
            return TimeDef.MIN_QD_TIME;
        }
    }

    // This is needed to preserve singleton properties in case of deserialization
    private static class SerializationProxy implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * These two fields are enough to rebuild any range: standard ones are looked up by code
         * and custom ones are reparsed.
         */
        private final String shortNameWithoutSpace;
        private final boolean custom;

        private SerializationProxy(String shortNameWithoutSpace, boolean custom) {
            this.shortNameWithoutSpace = shortNameWithoutSpace;
            this.custom = custom;
        }

        /**
         * A standard code yields the registered instance, or null if no instance is registered
         * under that code; a custom code is reparsed into a fresh instance equal to the one
         * written.
         */
        @SuppressWarnings("unused")
        private Object readResolve() {
            return custom ?
                parseShortNameWoSpaceCustom(shortNameWithoutSpace) :
                SHORT_NAME_WO_SPACE_TO_CHART_RANGE.get(shortNameWithoutSpace);
        }
    }
}
