/*
 * Packs a time and a sequence number into one long time-sequence value and unpacks it again,
 * delegating the bit layout to TimeSequenceUtil. Millisecond inputs are reduced to whole seconds
 * before packing. Candle records and timed aggregate rules each supply their own time and
 * sequence.
 */
package com.fenvetro.toschart.util;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.util.TimeSequenceUtil;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.toschart.aggregate.rule.TimedAggregateRule;
import com.fenvetro.util.TimeUtil;

import org.jetbrains.annotations.NotNull;

public class ChartingTimeSequenceUtils {
    private ChartingTimeSequenceUtils() {}

    public static long getTimeSequenceFromSeconds(int timeSeconds, int sequence) {
        return TimeSequenceUtil.getTimeSequenceFromTimeSecondsAndSequence(timeSeconds, sequence);
    }

    public static long getTimeSequenceFromMillis(long timeMillis, int sequence) {
        // The millis are converted to seconds first, so any two inputs within the same second,
        // with the same sequence, give the same value.
        int timeSec = TimeUtil.getSecondsFromTime(timeMillis);
        return getTimeSequenceFromSeconds(timeSec, sequence);
    }

    public static long getTimeSequenceFromMillis(long timeMillis) {
        // Unlike the two-argument overload, this one passes the millis straight to
        // TimeSequenceUtil and takes no sequence.
        return TimeSequenceUtil.getTimeSequenceFromTimeMillis(timeMillis);
    }

    public static long getTimeSequenceFromRecord(@NotNull BaseCandleRecord rec, @NotNull RecordCursor cur) {
        // The record's raw time goes in as seconds, so it is not converted again.
        return  getTimeSequenceFromSeconds(rec.getRawTime(cur), rec.getSequence(cur));
    }

    public static long getTimeSequenceFromAggregateRule(@NotNull  TimedAggregateRule rule) {
        // The rule's right edge, in millis, serves as its time, so the value marks where the
        // aggregate ends.
        return getTimeSequenceFromMillis(rule.getRightEdge(), rule.getSequence());
    }

    public static int getTimeSecondsFromTimeSequence(long timeSequence) {
        return TimeSequenceUtil.getTimeSecondsFromTimeSequence(timeSequence);
    }

    public static long getTimeMillisFromTimeSequence(long timeSequence) {
        return TimeSequenceUtil.getTimeMillisFromTimeSequence(timeSequence);
    }

    public static int getSequenceFromTimeSequence(long timeSequence) {
        return TimeSequenceUtil.getSequenceFromTimeSequence(timeSequence);
    }

    @NotNull
    public static String formatString(long timeSequence) {
        // Renders the time part through millis and appends the sequence, giving a readable form
        // for logs.
        return "time=" + ChartDataUtils.formatSimpleDateTime(getTimeMillisFromTimeSequence(timeSequence)) +
                ", sequence=" + getSequenceFromTimeSequence(timeSequence);
    }
}
