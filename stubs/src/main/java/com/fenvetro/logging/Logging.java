// Stand-in for the maker's logging library: logs through java.util.logging.
package com.fenvetro.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger writing to java.util.logging; debug messages go at FINE level.
 */
public class Logging {
    private final String name;
    private final Logger logger;
    private volatile Boolean debugEnabled;

    private Logging(String name) {
        this.name = name;
        logger = Logger.getLogger(name);
    }

    public static Logging getLogging(Class<?> c) {
        return new Logging(c.getName());
    }

    /**
     * Logs with the logger's name as the source, so that records show the class that logs.
     */
    private void log(Level level, String message, Throwable t) {
        logger.logp(level, name, null, message, t);
    }

    public boolean debugEnabled() {
        Boolean enabled = debugEnabled;
        return enabled != null ? enabled : logger.isLoggable(Level.FINE);
    }

    /**
     * Turns debug messages of this logger on or off, whatever the logging configuration says.
     */
    public void configureDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public void debug(Object message) {
        if (debugEnabled())
            log(logger.isLoggable(Level.FINE) ? Level.FINE : Level.INFO, String.valueOf(message), null);
    }

    public void info(Object message) {
        log(Level.INFO, String.valueOf(message), message instanceof Throwable ? (Throwable) message : null);
    }

    public void warn(Object message) {
        log(Level.WARNING, String.valueOf(message), message instanceof Throwable ? (Throwable) message : null);
    }

    public void warn(Object message, Throwable t) {
        log(Level.WARNING, String.valueOf(message), t);
    }

    public void error(Object message) {
        log(Level.SEVERE, String.valueOf(message), message instanceof Throwable ? (Throwable) message : null);
    }

    public void error(Object message, Throwable t) {
        log(Level.SEVERE, String.valueOf(message), t);
    }
}
