/*
 * Marks the bars of the base time series where a new trading day starts, where the calendar year
 * changes and where a monthly third Friday is reached. It keeps one string per marked bar in three
 * sequences, which register binds to the storage agent under the MarkingKey keys. baseDataChanged
 * rebuilds all three only when the bar count or the subscription key differs from the last run,
 * then requests a buffer update so painters redraw. The static CALENDAR in the server time zone is
 * shared by every instance and reset at each use by updateYearEnds and findThirdFridayTime.
 */
package com.fenvetro.toschart.markinglines.provider;

import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolTimes;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.markinglines.api.MarkingKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.util.Timing;

import java.text.DateFormat;
import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * Provider that calculates data for new day lines and new year lines.
 */
public class MarkingDataProvider<I extends IndicatorModel> implements AdditionalDataProvider<I>,
    AdditionalDataProviderLoopbacks
{
    /**
     * This is a localized pattern; the default prints the four-digit year followed by the literal
     * word year.
     */
    private static final String YEAR_FORMAT_PATTERN = LocalizerHook.getString_u(
        "toschart.markinglines.provider.MarkingDataProvider.YearFormatPattern",
        "yyyy \'year\'");
    private static final DateTimeFormatter YEAR_FORMATTER = DateTimeFormatter.ofPattern(YEAR_FORMAT_PATTERN);
    private static final int DAYS_IN_TWO_WEEK = 14;
    private static final int MAX_DAYS_IN_MONTH = 31;
    /**
     * One shared Calendar in the server time zone, so year boundaries and third Fridays follow
     * server time, not the local zone.
     */
    private static final Calendar CALENDAR = Calendar.getInstance(ChartDataUtils.SERVER_TIMEZONE);

    private final DateFormat dateFormat;
    private final MutableObjectSeq<String> dayEnds = new MapObjectSeq<>();
    private final MutableObjectSeq<String> yearEnds = new MapObjectSeq<>();
    private final MutableObjectSeq<String> thirdFridays = new MapObjectSeq<>();
    private final RegularSubscriptionProvider subscriptionProvider;
    private final BufferTrigger bufferTrigger;
    private int count;
    private LongSeq timeSeq;
    /**
     * The key starts as null, and equals(null) is false under the Object contract, so the first
     * baseDataChanged always computes.
     */
    private RegularSubscriptionKey subscriptionKey;

    public MarkingDataProvider(RegularSubscriptionProvider subscriptionProvider, BufferTrigger bufferTrigger) {
        this.subscriptionProvider = subscriptionProvider;
        this.bufferTrigger = bufferTrigger;
        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        dateFormat.setTimeZone(ChartDataUtils.SERVER_TIMEZONE);
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(
        DataStorageAgent agent, SubgraphModel<I> subgraphModel)
    {
        // Sequences are bound only when the subgraph holds a SYMBOL indicator; otherwise the
        // returned value carries only this provider.
        for (I indicator : subgraphModel.getIndicators()) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                agent.bind(MarkingKey.DAY_END.getKey(), dayEnds);
                agent.bind(MarkingKey.YEAR_END.getKey(), yearEnds);
                agent.bind(MarkingKey.THIRD_FRIDAY.getKey(), thirdFridays);
                return new CloseableValue<>(this, agent);
            }
        }
        return new CloseableValue<>(this);
    }

    @Override
    public void baseDataChanged(int count, LongSeq timeSeq) {
        // Recalculates only when the bar count or the subscription key changes; the same count
        // with the same key keeps the computed sequences.
        if (this.count == count && subscriptionProvider.getSubscriptionKey().equals(subscriptionKey))
            return;
        // The fields are stored before the updates run, because the update methods read count and
        // timeSeq from them.
        this.count = count;
        subscriptionKey = subscriptionProvider.getSubscriptionKey();
        this.timeSeq = timeSeq;
        updateDayEnds();
        updateYearEnds();
        updateThirdFridays();
        // Fires once, after all three sequences have been rebuilt.
        bufferTrigger.needBufferUpdate();
    }

    private void updateYearEnds() {
        // Clearing first removes marks from the previous series; with count 0 the sequence stays
        // empty.
        yearEnds.clear();
        if (count == 0)
            return;
        // prevYear is seeded from bar 0, so bar 0 is never marked. A bar is marked when its year
        // differs from the previous bar's year.
        CALENDAR.setTimeInMillis(timeSeq.getValue(0));
        int prevYear = CALENDAR.get(Calendar.YEAR);
        for (int i = 0; i < count; i++) {
            long time = timeSeq.getValue(i);
            CALENDAR.setTimeInMillis(time);
            int curYear = CALENDAR.get(Calendar.YEAR);
            if (curYear != prevYear) {
                // The label names the year that just ended (prevYear), not the year the marked bar
                // starts.
                String formattedYear = Year.of(prevYear).format(YEAR_FORMATTER);
                yearEnds.addTillEnd(i, formattedYear);
            }
            prevYear = curYear;
        }
    }

    private void updateDayEnds() {
        dayEnds.clear();
        // Day lines need the base composite of the subscribed symbol; without one, none are
        // computed.
        CompositeSymbol symbol = subscriptionProvider.getSubscriptionKey().getSymbol().getBaseComposite();
        if (symbol == null || count == 0)
            return;
        long prevBarTime = timeSeq.getValue(0);
        // The previous bar's day supplies the day_id used to look up that day's rollover time.
        Timing.Day prevDay = Timing.CST.getByTime(prevBarTime);
        for (int i = 1; i < count; i++) {
            long curBarTime = timeSeq.getValue(i);
            long rolloverTime = SymbolTimes.getCompositeRollover(prevDay.day_id, symbol);
            // whether a bar contains rollover
            boolean isRollover = prevBarTime < rolloverTime && rolloverTime <= curBarTime;
            if (isRollover) {
                // The value is the bar time as a decimal string; the painter only checks that it
                // is present.
                dayEnds.addTillEnd(i, String.valueOf(curBarTime));
            }
            prevDay = Timing.CST.getByTime(curBarTime);
            prevBarTime = curBarTime;
        }
    }

    private void updateThirdFridays() {
        thirdFridays.clear();
        if (count == 0) {
            return;
        }
        // The first target is the third Friday of the first bar's month, or of the next month
        // when that Friday's day ended before the first bar.
        long timeOfThirdFriday = findThirdFridayTime(timeSeq.getValue(0));
        // 86400000 ms is one day. If bar 0 is at or past the end of the Friday's day, the target
        // moves on by 31 days (2678400000 ms). Since a third Friday falls on day 15 to 21, adding
        // 31 days always lands in the following month.
        if (timeSeq.getValue(0) >= timeOfThirdFriday + 86400000L) {
            timeOfThirdFriday = findThirdFridayTime(timeOfThirdFriday + 2678400000L);
        }
        for (int i = 0; i < count; i++) {
            long time = timeSeq.getValue(i);
            // The first bar at or after the Friday's midnight gets the mark, and then the target
            // moves one month ahead. A single bar therefore advances the target by at most one
            // month.
            if (time >= timeOfThirdFriday) {
                // Formats the Friday as a short date in the server time zone.
                String date = dateFormat.format(timeOfThirdFriday);
                thirdFridays.addTillEnd(i, date);
                // 31 days in millis
                long timeInNextMonth = timeOfThirdFriday + 2678400000L;
                timeOfThirdFriday = findThirdFridayTime(timeInNextMonth);
            }
        }
    }
    /**
     * Truncates startTime to midnight of its day and scans days 1 to 31 of that month for the
     * first Friday, which always falls within days 1 to 7. It then adds 14 days. For example, if
     * the 1st is a Wednesday, the first Friday is the 3rd and the result is midnight of the 17th.
     */
    private static long findThirdFridayTime(long startTime) {
        // set calendar time to start time
        // find first friday
        CALENDAR.setTimeInMillis(startTime);
        // set start time at 00:00
        CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
        CALENDAR.set(Calendar.MINUTE, 0);
        CALENDAR.set(Calendar.SECOND, 0);
        CALENDAR.set(Calendar.MILLISECOND, 0);
        int friday = 0;

        for (int i = 1; i <= MAX_DAYS_IN_MONTH; i++) {
            CALENDAR.set(Calendar.DATE, i);

            if (CALENDAR.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                friday = i;
                break;
            }
        }
        // set calendar to third friday
        CALENDAR.set(Calendar.DATE, friday + DAYS_IN_TWO_WEEK);
        // return millis
        return CALENDAR.getTimeInMillis();
    }
}
