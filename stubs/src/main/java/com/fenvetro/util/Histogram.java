// Stand-in for the timing statistics of the maker's utility library.
package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;

/**
 * Collects count, total and maximum of named values (usually durations in ms); after
 * {@link #start()} the collected statistics are logged when the JVM exits.
 */
public class Histogram {
    private static final Logging log = Logging.getLogging(Histogram.class);
    private static final Map<String, Stat> STATS = new ConcurrentHashMap<>();
    private static volatile boolean started;

    private Histogram() {}

    public static void addValue(String name, long value) {
        Stat stat = STATS.computeIfAbsent(name, n -> new Stat());
        stat.count.increment();
        stat.total.add(value);
        stat.max.accumulate(value);
    }

    /**
     * Logs the statistics at JVM exit; repeated calls do nothing.
     */
    public static synchronized void start() {
        if (started)
            return;
        started = true;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            StringBuilder sb = new StringBuilder("Histogram:");
            for (Map.Entry<String, Stat> e : new TreeMap<>(STATS).entrySet())
                sb.append("\n  ").append(e.getKey()).append(": count=").append(e.getValue().count)
                    .append(", total=").append(e.getValue().total).append(", max=").append(e.getValue().max.get());
            if (!STATS.isEmpty())
                log.info(sb);
        }, "Histogram"));
    }

    private static class Stat {
        final LongAdder count = new LongAdder();
        final LongAdder total = new LongAdder();
        final LongAccumulator max = new LongAccumulator(Math::max, Long.MIN_VALUE);
    }
}
