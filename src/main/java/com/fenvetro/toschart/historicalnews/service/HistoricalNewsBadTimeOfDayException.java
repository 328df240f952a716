/*
 * Checked exception with just a message; callers must catch or declare it.
 */
package com.fenvetro.toschart.historicalnews.service;

public class HistoricalNewsBadTimeOfDayException extends Exception {
    public HistoricalNewsBadTimeOfDayException(String message) {
        super(message);
    }
}
