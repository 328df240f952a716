package com.fenvetro.toschart.xaxis;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.api.XAxisCalculator;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Picks which items get a label by time significance (year, month, day, hour and minute steps)
 * while keeping a minimal gap between labels.
 */
public class AdvancedXAxisCalculator implements XAxisCalculator<String> {
    private static final String EMPTY_MARK = "";

    /**
     * Constants must stay ordered from largest to smallest unit, because calcPriority takes the
     * first unit that starts at a given time.
     */
    public enum TimeUnit {
        YEAR(LocalDateTime::getYear, TimePriority.YEAR, EnumSet.of(TimePriority.YEAR)) {
            @Override
            public boolean isStartOfUnit(LocalDateTime dateTime) {
                return DAY.isStartOfUnit(dateTime) && dateTime.getDayOfYear() == 1;
            }
        },
        MONTH(LocalDateTime::getMonthValue, TimePriority.MONTH, EnumSet.of(TimePriority.MONTH)) {
            @Override
            public boolean isStartOfUnit(LocalDateTime dateTime) {
                return DAY.isStartOfUnit(dateTime) && dateTime.getDayOfMonth() == 1;
            }
        },
        DAY(LocalDateTime::getDayOfYear, TimePriority.DAY, EnumSet.of(TimePriority.DAY)) {
            @Override
            public boolean isStartOfUnit(LocalDateTime dateTime) {
                return HOUR.isStartOfUnit(dateTime) && dateTime.getHour() == 0;
            }
        },
        HOUR(LocalDateTime::getHour, TimePriority.HOUR, EnumSet.of(TimePriority.TWO_HOURS, TimePriority.HOUR)) {
            @Override
            public boolean isStartOfUnit(LocalDateTime dateTime) {
                return MIN.isStartOfUnit(dateTime) && dateTime.getMinute() == 0;
            }
        },
        /**
         * EnumSet iterates in ordinal order, so this checks HALF_HOUR, QUARTER_HOUR, TEN_MIN,
         * FIVE_MIN and then MIN, stopping at the first match.
         */
        MIN(LocalDateTime::getMinute, TimePriority.MIN, EnumSet.range(TimePriority.HALF_HOUR, TimePriority.MIN)) {
            @Override
            public boolean isStartOfUnit(LocalDateTime dateTime) {
                // Only seconds are checked, so sub-second parts do not affect whether a minute
                // starts.
                return dateTime.getSecond() == 0;
            }
        };

        private final ToIntFunction<LocalDateTime> timeUnitValueSupplier;
        private final TimePriority priorityOnUnitValueChange;
        private final EnumSet<TimePriority> priorities;

        TimeUnit(ToIntFunction<LocalDateTime> timeUnitValueSupplier, TimePriority priorityOnUnitValueChange,
                 EnumSet<TimePriority> priorities) {
            this.timeUnitValueSupplier = timeUnitValueSupplier;
            this.priorityOnUnitValueChange = priorityOnUnitValueChange;
            this.priorities = EnumSet.copyOf(priorities);
        }

        Iterable<TimePriority> getPriorities() {
            return Collections.unmodifiableSet(priorities);
        }

        public abstract boolean isStartOfUnit(LocalDateTime dateTime);

        // Time units may not correspond to natural change between X axis marks.
        // I.e. time units may change in gap between two marks.
        // Hence, it might be worth to mark such time unit change.
        public boolean isSameTimeUnitValue(LocalDateTime prevTime, LocalDateTime time) {
            // Catches data gaps. If the previous item is 16:00 on one day and the next is 09:30 on
            // a later day, DAY changes even though 09:30 does not start a day.
            return timeUnitValueSupplier.applyAsInt(prevTime) == timeUnitValueSupplier.applyAsInt(time);
        }

        public TimePriority getPriorityForUnitValueChange() {
            return priorityOnUnitValueChange;
        }
    };

    private final Supplier<TimeZone> timeZoneProvider;
    private final ChartData chartData;
    private final TimeUnitsFormatter timeUnitsFormatter;
    private final EnumSet<TimeUnit> detectableTimeUnitChanges;
    private final double emptySpaceBetweenMarks;

    /**
     * @param detectableTimeUnitChanges Decides which time units changes are worth noticing.
     * @param emptySpaceBetweenMarks    Minimal gap between marks as a fraction of available width, in range [0.0, 1.0].
     * */
    public AdvancedXAxisCalculator(@NotNull Supplier<TimeZone> timeZoneProvider, @NotNull ChartData chartData,
                                   @NotNull TimeUnitsFormatter timeUnitsFormatter,
                                   @NotNull EnumSet<TimeUnit> detectableTimeUnitChanges,
                                   double emptySpaceBetweenMarks) {
        this.timeZoneProvider = timeZoneProvider;
        this.chartData = chartData;
        this.timeUnitsFormatter = timeUnitsFormatter;
        this.detectableTimeUnitChanges = EnumSet.copyOf(detectableTimeUnitChanges);
        // Written as negated comparisons so that NaN, for which every comparison is false, is
        // rejected as well.
        if (!(emptySpaceBetweenMarks >= 0d) || !(emptySpaceBetweenMarks <= 1d)) {
            throw new IllegalArgumentException("emptySpaceBetweenMarks must be in range of 0.0, 1.0. " +
                "Given value: " + emptySpaceBetweenMarks);
        }
        this.emptySpaceBetweenMarks = emptySpaceBetweenMarks;
    }

    /**
     * Marks are placed with a minimal gap between them.
     * If a mark doesn't fit into the gap after the previous mark, but has a higher time priority,
     * it is preferred for drawing in this gap.
     * Lets assume there is no irregularities between QUARTER_HOUR and FIVE_MIN marks.
     * ...
     * 17:10
     *   \
     * <gap>
     *     \
     * 17:15
     *       \
     * ...
     * 17:30
     * 
     * Then, mark at '17:15' is more preferred for drawing at this gap than 17:10.
     * Hence, this mark will be drawn at place of previous, but with appropriate priority.
     * 
     * @param xConverter used for conversion index <-> visible index <-> screen coordinates
     * @param timeConverter used as an intermediate between visible index <-> time(ms)
     * */
    @Override
    public Collection<AxisMark<String>> calculateMarks(@NotNull XAxisConverter xConverter,
                                               @NotNull TimeAxisConverter timeConverter,
                                               int itemsCount, @NotNull TimeFormatter formatter,
                                               @NotNull XAxisLafOwner laf,
                                               @NotNull FontRenderContext frc) {
        // With no items there is nothing to place, and availableWidth would be the coordinate of
        // index 0.
        if (itemsCount == 0) {
            return Collections.emptyList();
        }

        double availableWidth = xConverter.convertVisibleIndexToCoordinate(itemsCount);
        if (TosMath.isZero(availableWidth)) {
            return Collections.emptyList();
        }

        Font font = getFont(laf);
        ZoneId zoneId = timeZoneProvider.get().toZoneId();
        // The gap is a fraction of the width but never below the font size. For example, 0.05 ×
        // 800 = 40 px is used, while 0.05 × 100 = 5 px is raised to a 12 px font size.
        double minGapBetweenMarks = Math.max(emptySpaceBetweenMarks * availableWidth, font.getSize());
        // A very low start makes the first item always pass the gap test and be added, so
        // marks.set below always has a previous element.
        double prevRightMarkBound = Integer.MIN_VALUE;

        // Time of the first data item is taken as a basement for calculations.
        double visibleIndexBeforeAllData = xConverter.convertIndexToVisibleIndex(0d);
        // calcPriority throws if an item's time is before prevTime, so item times must be
        // non-decreasing from this starting point.
        long prevTimestamp = timeConverter.convertVisibleIndexToTime(visibleIndexBeforeAllData);
        LocalDateTime prevTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(prevTimestamp), zoneId);
        TimePriority prevPriority = TimePriority.MIN;

        List<AxisMark<String>> marks = new ArrayList<>();
        // All real items are walked, including off-screen ones, so they take part in spacing.
        // Negative coordinates are removed by the final filter.
        for (int itemIndex = 0; itemIndex < chartData.getRealItemsSize(); itemIndex++) {
            double visibleIndex = xConverter.convertIndexToVisibleIndex(itemIndex);
            double center = xConverter.convertVisibleIndexToCoordinate(visibleIndex + 0.5);
            long timestamp = chartData.getItem(itemIndex).getTime();
            LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), zoneId);
            TimePriority priority = calcPriority(time, prevTime, detectableTimeUnitChanges);
            prevTime = time;

            // Implementation of idea described in a method docs
            double leftBound = prevRightMarkBound + minGapBetweenMarks;
            // An item is considered if it lies past the gap or if it outranks the last placed
            // mark, in which case it may take that mark's place.
            if (TosMath.compare(center, leftBound) >= 0 ||
                !prevPriority.isHigherOrEquals(priority)) {
                String text = formatTime(priority, timestamp);
                double halfWidth = font.getStringBounds(text, frc).getWidth() / 2d;
                double leftMarkBound = center - halfWidth;
                double rightMarkBound = center + halfWidth;
                if (!isTextFitOnScreen(availableWidth, leftMarkBound, rightMarkBound)) {
                    // The mark is kept with empty text so that it still reserves its measured
                    // width in the spacing.
                    text = EMPTY_MARK;
                }

                // The label would reach into the gap. It replaces the previous mark only with
                // strictly higher priority; otherwise it is skipped and the gap bounds stay
                // unchanged.
                if (TosMath.compare(leftBound, leftMarkBound) > 0) {
                    if (prevPriority.isHigherOrEquals(priority)) {
                        continue;
                    }
                    int last = marks.size() - 1;
                    marks.set(last, new AxisMark<>((int)center, text));
                } else if (TosMath.compare(leftBound, availableWidth) > 0) {
                    break;
                } else {
                    marks.add(new AxisMark<>((int)center, text));
                }

                prevRightMarkBound = rightMarkBound;
                prevPriority = priority;
            }
        }

        // The (int) cast truncates toward zero, so centres between -1 and 0 become 0 and are kept.
        return marks.stream()
                .filter(m -> m.getCoordinate() >= 0)
                .collect(Collectors.toList());
    }

    private String formatTime(TimePriority priority, long time) {
        switch (priority) {
            case MIN:
            case FIVE_MIN:
            case TEN_MIN:
            case QUARTER_HOUR:
            case HALF_HOUR:
                return timeUnitsFormatter.formatMinutes(time);
            case HOUR:
            case TWO_HOURS:
                return timeUnitsFormatter.formatHours(time);
            case DAY:
                return timeUnitsFormatter.formatDays(time);
            case MONTH:
                return timeUnitsFormatter.formatMonths(time);
            case YEAR:
                return timeUnitsFormatter.formatYears(time);

            // Reached only if a TimePriority constant is added without a case here.
            default:
                throw new IllegalArgumentException("It is not possible to format time with priority " + priority);
        }
    }

    protected Font getFont(XAxisLafOwner laf) {
        return laf.getFontLookAndFeel().getFont();
    }

    private static boolean isTextFitOnScreen(double availableWidth, double leftMarkBound, double rightMarkBound) {
        // Both edges are inclusive: a label exactly touching 0 or availableWidth still counts as
        // fitting.
        return leftMarkBound >= 0d && rightMarkBound <= availableWidth;
    }

    /**
     * @param detectableTimeUnitChanges Time units whose value changes must be detected.
     *                                  If several of them have changed, the highest resulting
     *                                  priority is taken.
     * */
    static TimePriority calcPriority(LocalDateTime time, LocalDateTime prevTime, 
        EnumSet<TimeUnit> detectableTimeUnitChanges) {
        // Equal times are allowed and produce no unit-value change.
        if (time.isBefore(prevTime)) {
            throw new IllegalArgumentException(String.format(
                "Current time (%s) shouldn't be before previous (%s)", time, prevTime));
        }

        // MIN is the fallback. Its multiplier of 1 always matches, so the loop below always
        // assigns a priority.
        TimePriority priority = TimePriority.MIN;

        // Detect the largest time unit that starts at the given time
        TimeUnit timeUnit = TimeUnit.MIN;
        for (TimeUnit unit : TimeUnit.values()) {
            if (unit.isStartOfUnit(time)) {
                timeUnit = unit;
                break;
            }
        }

        // Detect precise priority within single time unit realizing its the most strict priority, that is true.
        // E.g. 10 hours is TWO_HOURS priority, but not HOUR
        for (TimePriority timePriority : timeUnit.getPriorities()) {
            if (timePriority.isMultipleOf(time)) {
                priority = timePriority;
                break;
            }
        }

        // Detect other time values changes which are not expressed by primary/certain time unit
        for (TimeUnit unit : detectableTimeUnitChanges) {
            if (!unit.isSameTimeUnitValue(prevTime, time)) {
                priority = TimePriority.max(priority, unit.getPriorityForUnitValueChange());
            }
        }

        return priority;
    }

    // Enum order reflects priorities.
    enum TimePriority {
        YEAR(LocalDateTime::getYear, 1),
        MONTH(LocalDateTime::getMonthValue, 1),
        DAY(LocalDateTime::getDayOfMonth, 1),
        /**
         * Hour 10 is even, so it is TWO_HOURS; hour 11 falls through to HOUR.
         */
        TWO_HOURS(LocalDateTime::getHour, 2),
        HOUR(LocalDateTime::getHour, 1),
        HALF_HOUR(LocalDateTime::getMinute, 30),
        QUARTER_HOUR(LocalDateTime::getMinute, 15),
        TEN_MIN(LocalDateTime::getMinute, 10),
        FIVE_MIN(LocalDateTime::getMinute, 5),
        MIN(LocalDateTime::getMinute, 1);

        private final ToIntFunction<LocalDateTime> timeUnitValueExtractor;
        private final int multiplier;

        TimePriority(ToIntFunction<LocalDateTime> timeUnitValueExtractor, int multiplier) {
            this.timeUnitValueExtractor = timeUnitValueExtractor;
            this.multiplier = multiplier;
        }

        boolean isMultipleOf(LocalDateTime dateTime) {
            return timeUnitValueExtractor.applyAsInt(dateTime) % multiplier == 0;
        }

        /**
         * Returns the constant with the lower ordinal; for example, max(HOUR, DAY) is DAY.
         */
        static TimePriority max(TimePriority first, TimePriority second) {
            return first.compareTo(second) >= 0 ? second : first;
        }

        boolean isHigherOrEquals(TimePriority other) {
            return this.compareTo(other) <= 0;
        }
    }
}
