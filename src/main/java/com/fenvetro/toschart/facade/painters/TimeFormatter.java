package com.fenvetro.toschart.facade.painters;

/**
 * Formats time value
 */
public interface TimeFormatter {
    /**
     * Has one method, so a lambda or method reference can implement it.
     */
    String formatTime(long time);
}
