// Stand-in for the garbage-collection statistics of the maker's utility library.
package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

/**
 * After {@link #start()}, logs the count and time of garbage collections when the JVM exits.
 */
public class GCHistogram {
    private static final Logging log = Logging.getLogging(GCHistogram.class);
    private static boolean started;

    private GCHistogram() {}

    public static synchronized void start() {
        if (started)
            return;
        started = true;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans())
                log.info("GC " + gc.getName() + ": count=" + gc.getCollectionCount() + ", time=" +
                    gc.getCollectionTime() + " ms");
        }, "GCHistogram"));
    }
}
