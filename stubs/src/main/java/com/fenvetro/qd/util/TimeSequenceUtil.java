// Stand-in for the QD time-sequence utility of the market-data platform.
package com.fenvetro.qd.util;

/**
 * QD time packs whole seconds and a sequence into one long: {@code (seconds << 32) | sequence}.
 */
public class TimeSequenceUtil {
    private TimeSequenceUtil() {
    }

    public static long getTimeSequenceFromTimeSecondsAndSequence(int timeSeconds, int sequence) {
        return ((long) timeSeconds << 32) | (sequence & 0xffffffffL);
    }

    public static long getTimeSequenceFromTimeMillis(long timeMillis) {
        return Math.floorDiv(timeMillis, 1000L) << 32;
    }

    public static int getTimeSecondsFromTimeSequence(long timeSequence) {
        return (int) (timeSequence >> 32);
    }

    public static long getTimeMillisFromTimeSequence(long timeSequence) {
        return (timeSequence >> 32) * 1000L;
    }

    public static int getSequenceFromTimeSequence(long timeSequence) {
        return (int) timeSequence;
    }
}
