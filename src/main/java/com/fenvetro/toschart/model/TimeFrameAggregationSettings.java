/*
 * Holds a chart's tick or time aggregation choice: a range, an aggregation period and an end time,
 * where Long.MAX_VALUE means no fixed end. It turns that choice into TimeFrame objects and display
 * titles. The static factories fix up bad input: tick settings fall back to ChartRange.DAY1, and
 * time settings with a null range fall back to YEAR1 with DAY bars. createFromTimeFrame hands
 * price-based frames to PriceRangeAggregationSettings instead. The inner Formatter caches title
 * strings and rebuilds them only when the time zone or the outer settings change.
 * PERSISTENCE_DELEGATE lets java.beans encoding rebuild instances through the
 * createTickOrTimeAggregation factory.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.gui.GuiUtils;
import com.fenvetro.toschart.aggregate.AggregationUtils;

import java.beans.Encoder;
import java.beans.PersistenceDelegate;
import java.text.DateFormat;
import java.time.LocalDateTime;
import java.time.Year;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Only type is final; range, period and end time can change through setters, so cached titles must
 * be checked against current state.
 */
public class TimeFrameAggregationSettings implements Cloneable {

    private static final Logging log = Logging.getLogging(TimeFrameAggregationSettings.class);
    /**
     * The localized separator, an en dash by default, joins the start and end parts of a range
     * title.
     */
    private static final String DATES_SEPARATOR = LocalizerHook.getString_u(
        "toschart.model.TimeFrameAggregationSettings.DatesSeparator", "–");
    private static final String PERIOD_AND_AGGREGATION_SEPARATOR = LocalizerHook.getString_u(
        "toschart.model.TimeFrameAggregationSettings.PeriodAndAggregationSeparator", " : ");
    /**
     * The encoder looks up this static factory by this exact name, so it must match
     * createTickOrTimeAggregation.
     */
    @NonNls
    private static final String CREATE_TICK_OR_TIME_AGGREGATION = "createTickOrTimeAggregation";
    /**
     * Assigned in the static block at the end of the class.
     */
    public static final PersistenceDelegate PERSISTENCE_DELEGATE;

    static {
        // Debug output is off for this class, so the fallback messages in the factories are
        // skipped while it stays off.
        log.configureDebugEnabled(false);
    }

    /**
     * aggPeriod must be non-null because isTick is called on it. A tick period keeps range only
     * when it is non-null and canBeIntraday(). A time period keeps any non-null range. For
     * example, a tick period with a null range yields TICK, DAY1, the same tick period and the
     * same tillTime.
     */
    public static TimeFrameAggregationSettings createTickOrTimeAggregation(ChartRange range,
        ChartAggregationPeriod aggPeriod, long tillTime)
    {
        if (aggPeriod.isTick()) {
            if (range == null || !range.canBeIntraday()) {
                if (log.debugEnabled()) {
                    log.debug("Wrong tick range: " + (range == null ? "null" : range));
                }
                // This fallback replaces only the range and keeps the requested tick period.
                return new TimeFrameAggregationSettings(ChartAggregationType.TICK, ChartRange.DAY1, aggPeriod, tillTime);
            }
            return new TimeFrameAggregationSettings(ChartAggregationType.TICK, range, aggPeriod, tillTime);
        } else {
            if (range == null) {
                if (log.debugEnabled()) {
                    log.debug("Incompatible aggregation period: " + aggPeriod + " and time range: null");
                }
                // This fallback replaces both the range and the requested period, giving one year
                // of daily bars.
                return new TimeFrameAggregationSettings(ChartAggregationType.TIME, ChartRange.YEAR1,
                    ChartAggregationPeriod.DAY, tillTime);
            }
            return new TimeFrameAggregationSettings(ChartAggregationType.TIME, range, aggPeriod, tillTime);
        }
    }

    /**
     * Passes the open-ended marker Long.MAX_VALUE, which buildTitles and the persistence delegate
     * treat as "no fixed end".
     */
    public static TimeFrameAggregationSettings createTickOrTimeAggregation(ChartRange range,
        ChartAggregationPeriod aggPeriod)
    {
        return createTickOrTimeAggregation(range, aggPeriod, Long.MAX_VALUE);
    }

    private final ChartAggregationType type;
    private ChartRange timePeriod;
    private long tillTime = Long.MAX_VALUE;
    private ChartAggregationPeriod aggregationPeriod;

    private Formatter formatter;

    /**
     * A null range becomes ChartRange.DEFAULT, as in setTimePeriod. aggregationPeriod is stored as
     * given and is not checked.
     */
    protected TimeFrameAggregationSettings(ChartAggregationType type, ChartRange timePeriod,
        ChartAggregationPeriod aggregationPeriod, long tillTime)
    {
        this.type = type;
        this.timePeriod = timePeriod == null ? ChartRange.DEFAULT : timePeriod;
        this.aggregationPeriod = aggregationPeriod;
        this.tillTime = tillTime;
    }

    public ChartAggregationType getType() {
        return type;
    }

    public ChartRange getTimePeriod() {
        return timePeriod;
    }

    public long getTillTime() {
        return tillTime;
    }

    public void setTillTime(long tillTime) {
        this.tillTime = tillTime;
    }

    public void setTimePeriod(ChartRange timePeriod) {
        this.timePeriod = timePeriod == null ? ChartRange.DEFAULT : timePeriod;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    public void setAggregationPeriod(ChartAggregationPeriod aggregationPeriod) {
        this.aggregationPeriod = aggregationPeriod;
    }

    /**
     * Creates the formatter on first use through the overridable buildFormatter and reuses it
     * afterwards. The method is final, so every caller goes through this cache.
     */
    public final Formatter getFormatter() {
        if (formatter == null) {
            formatter = buildFormatter();
        }
        return formatter;
    }

    /**
     * Both objects must have the same runtime class, so a subclass instance never equals a base
     * instance. All four state fields are compared and the formatter is ignored;
     * Formatter.needRebuild relies on this comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeFrameAggregationSettings that = (TimeFrameAggregationSettings)o;

        if (aggregationPeriod != null ? !aggregationPeriod.equals(that.aggregationPeriod)
            : that.aggregationPeriod != null) return false;
        if (timePeriod != null ? !timePeriod.equals(that.timePeriod) : that.timePeriod != null) return false;
        if (tillTime != that.tillTime) return false;
        return type == that.type;
    }

    @Override
    public int hashCode() {
        int result = type == null ? 17 : type.hashCode();
        result = 31 * result + (timePeriod != null ? timePeriod.hashCode() : 0);
        result = 31 * result + (aggregationPeriod == null ? 0 : aggregationPeriod.hashCode());
        // Folds the 64-bit end time into an int by XOR-ing its high and low halves.
        result = 31 * result + (int)(tillTime ^ (tillTime >>> 32));
        return result;
    }

    @Override
    @NonNls
    public String toString() {
        return super.toString() + "[range= " + timePeriod + ", " +
            "aggregation= " + aggregationPeriod + ", tillTile= " + tillTime + "]";
    }

    /**
     * aggregationPeriod must be non-null here.
     */
    public TimeFrame toTimeFrame() {
        return TimeFrame.valueOf(timePeriod, aggregationPeriod.getPeriod(), tillTime);
    }

    /**
     * Shallow copy: ranges and periods are shared by reference; the clone builds its own formatter.
     */
    @Override
    public TimeFrameAggregationSettings clone() {
        try {
            TimeFrameAggregationSettings copy = (TimeFrameAggregationSettings)super.clone();
            // Formatter is an inner class bound to its creating object, so a shared reference
            // would keep reading the original's fields. Clearing it makes the copy build a
            // formatter tied to itself.
            copy.formatter = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // This should be impossible.
            throw new RuntimeException(e);
        }
    }

    /**
     * Price-based aggregation types go to the price-range settings class. All other types go
     * through the tick/time factory, which may replace the frame's range or period with its
     * fallbacks.
     */
    public static TimeFrameAggregationSettings createFromTimeFrame(@NotNull TimeFrame timeFrame) {
        if (AggregationUtils.isPriceBasedType(timeFrame.getAggregationType())) {
            return PriceRangeAggregationSettings.create(timeFrame);
        }

        return createTickOrTimeAggregation(timeFrame.getTimeRange(),
            ChartAggregationPeriod.create(timeFrame.getAggregationPeriod()), timeFrame.getTillTime());
    }

    /**
     * Converts one to one and keeps the input order; an empty list gives an empty list.
     */
    public static List<TimeFrameAggregationSettings> transformTimeFrames(
        @NotNull List<TimeFrame> timeFrames)
    {
        List<TimeFrameAggregationSettings> result = new ArrayList<TimeFrameAggregationSettings>(timeFrames.size());
        for (TimeFrame timeFrame : timeFrames) {
            result.add(createFromTimeFrame(timeFrame));
        }
        return result;
    }

    /**
     * Overridable hook that getFormatter calls once per instance to make its formatter.
     */
    protected Formatter buildFormatter() {
        return new Formatter();
    }

    /**
     * Reads the enclosing settings directly and keeps eight title strings. These are valid for
     * lastUsedTimeZone and lastSettingsState until either one differs.
     */
    public class Formatter {

        private TimeZone lastUsedTimeZone;
        /**
         * A detached snapshot rather than the outer object itself, because the outer object is
         * mutable and would always equal itself.
         */
        private TimeFrameAggregationSettings lastSettingsState;
        private String fromDate;
        private String fromYear;
        private String endDate;
        private String endYear;
        private String title;
        private String yearsTitle;
        private String rangeTitle;
        private String yearsRangeTitle;

        /**
         * Each getter first rebuilds if needed; onlyYears picks the year-only variant of the same
         * title.
         */
        public String getShortTitle(TimeZone timeZone, boolean onlyYears) {
            rebuildIfNeeded(timeZone);
            return onlyYears ? yearsTitle : title;
        }

        public String getTimePeriodTitle(TimeZone timeZone, boolean onlyYears) {
            rebuildIfNeeded(timeZone);
            return onlyYears ? yearsRangeTitle : rangeTitle;
        }

        public String getFromDateTitle(TimeZone timeZone, boolean onlyYears) {
            rebuildIfNeeded(timeZone);
            return onlyYears ? fromYear : fromDate;
        }

        public String getToDateTitle(TimeZone timeZone, boolean onlyYears) {
            rebuildIfNeeded(timeZone);
            return onlyYears ? endYear : endDate;
        }

        /**
         * timeZone must be non-null. The zone is cloned so that later changes to the caller's
         * object are still seen as a change. lastUsedTimeZone is set before buildTitles because
         * formatDate and formatYear read that field, not the parameter.
         */
        protected void rebuildIfNeeded(TimeZone timeZone) {
            if (!needRebuild(timeZone)) {
                return;
            }
            lastUsedTimeZone = (TimeZone)timeZone.clone();
            lastSettingsState = getCurrentSettingsState();
            buildTitles(timeZone);
        }

        /**
         * With the default separators and an end time other than the open-ended marker, start text
         * A, end text B and period short name P give rangeTitle "A–B" and title "A–B : P". The
         * year variants are built the same way from year-only text.
         */
        protected void buildTitles(TimeZone timeZone) {
            // The start is derived from the range counted back from tillTime, even when tillTime
            // is the open-ended marker.
            long beginDate = getTimePeriod().getBeginDate(tillTime);
            boolean extendedFormat = needExtendedFormat(beginDate, tillTime, timeZone);
            fromDate = formatDate(beginDate, extendedFormat);
            fromYear = formatYear(beginDate);
            endDate = formatDate(tillTime, extendedFormat);
            endYear = formatYear(tillTime);
            // In the open-ended case both range titles become the capitalized short range name.
            // The formatted start and end dates are still available through the from/to getters.
            if (tillTime == Long.MAX_VALUE) {
                rangeTitle = GuiUtils.makeTitleCapitalization(getTimePeriod().getShortName());
                yearsRangeTitle = GuiUtils.makeTitleCapitalization(getTimePeriod().getShortName());
            } else {
                rangeTitle = fromDate + DATES_SEPARATOR + endDate;
                yearsRangeTitle = fromYear + DATES_SEPARATOR + endYear;
            }
            String aggregationPeriodName = getAggregationPeriod().getLocalizedShortName();
            title = rangeTitle +  PERIOD_AND_AGGREGATION_SEPARATOR + aggregationPeriodName;
            yearsTitle = yearsRangeTitle + PERIOD_AND_AGGREGATION_SEPARATOR + aggregationPeriodName;
        }

        /**
         * Copies the four fields through the protected constructor, so the snapshot has no
         * formatter of its own.
         */
        protected TimeFrameAggregationSettings getCurrentSettingsState() {
            return new TimeFrameAggregationSettings(type, timePeriod, aggregationPeriod, tillTime);
        }

        /**
         * On the first call lastUsedTimeZone is null, timeZone.equals(null) is false, and so
         * titles are always built.
         */
        private boolean needRebuild(TimeZone timeZone) {
            if (!timeZone.equals(lastUsedTimeZone)) {
                return true;
            }
            return !TimeFrameAggregationSettings.this.equals(lastSettingsState);
        }

        /**
         * Uses the medium date format when extended is true, and the plain date formatter
         * otherwise.
         */
        private String formatDate(long millis, boolean extended) {
            DateFormat format = extended ?
                ChartDataUtils.getDateFormatterMedium(lastUsedTimeZone)
                : ChartDataUtils.getDateFormatter(lastUsedTimeZone);
            return format.format(new Date(millis));
        }

        private String formatYear(long millis) {
            return ChartDataUtils.getYearFormatter(lastUsedTimeZone).format(new Date(millis));
        }

        /**
         * For current year Y, right is the start of Y+2 and left is the start of Y-98, both taken
         * in the given zone. Extended format is used if the start falls before left or the end is
         * at or after right. The open-ended Long.MAX_VALUE is always past right, so open-ended
         * settings always use extended dates.
         */
        private boolean needExtendedFormat(long beginDate, long endDate, TimeZone timeZone) {
            // Year.now() takes the year from the system default zone, while the bounds are
            // converted using the passed zone.
            final int currentYear = Year.now().getValue();
            final LocalDateTime afterThatDateExtendedFormat = Year.of(currentYear)
                .plusYears(2)
                .atDay(1)
                .atStartOfDay();

            final LocalDateTime beforeThatDayExtendedFormat =
                afterThatDateExtendedFormat.minusYears(100);

            final long right = afterThatDateExtendedFormat
                .atZone(timeZone.toZoneId())
                .toInstant()
                .toEpochMilli();

            final long left = beforeThatDayExtendedFormat
                .atZone(timeZone.toZoneId())
                .toInstant()
                .toEpochMilli();

            return beginDate < left || endDate >= right;
        }
    }

    static {
        // Tells java.beans encoders to recreate instances by calling the static factory, not a
        // constructor.
        PERSISTENCE_DELEGATE = new PersistenceDelegate() {
            @Override
            protected boolean mutatesTo(Object oldInstance, Object newInstance) {
                // An equal existing instance counts as already matching, so the encoder does not
                // recreate it. A null old instance never matches.
                return oldInstance != null ? oldInstance.equals(newInstance) : false;
            }

            @Override
            protected java.beans.Expression instantiate(Object oldInstance, Encoder out) {
                TimeFrameAggregationSettings settings = ((TimeFrameAggregationSettings)oldInstance);
                Object[] aggregationSettingsConstructorArguments = null;
                // The open-ended case writes two arguments, which selects the overload that
                // restores Long.MAX_VALUE. Any other end time is written as a third argument. The
                // type is not written; decoding derives it again from the period's isTick(), and
                // the factory fallbacks apply.
                if (settings.getTillTime() == Long.MAX_VALUE) {
                    aggregationSettingsConstructorArguments = new Object[] {settings.getTimePeriod(),
                                                                            settings.getAggregationPeriod()};
                } else {
                    aggregationSettingsConstructorArguments = new Object[] {settings.getTimePeriod(),
                                                                            settings.getAggregationPeriod(),
                                                                            settings.getTillTime()};
                }
                return new java.beans.Expression(oldInstance,
                                                 TimeFrameAggregationSettings.class,
                                                 CREATE_TICK_OR_TIME_AGGREGATION,
                    aggregationSettingsConstructorArguments);
            }
        };
    }

}
