/*
 * Single shared instance that writes chart painting event text to this class's logger at debug
 * level.
 */
package com.fenvetro.toschart.regular.aspects;

import com.fenvetro.logging.Logging;

public class ChartPaintingEventLogger {

    public static final ChartPaintingEventLogger INSTANCE = new ChartPaintingEventLogger();

    private final Logging log = Logging.getLogging(ChartPaintingEventLogger.class);

    private ChartPaintingEventLogger() {
    }

    public void logEvent(String event) {
        log.debug(event);
    }
}
