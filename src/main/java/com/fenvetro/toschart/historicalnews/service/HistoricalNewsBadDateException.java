/*
 * Checked exception that carries only a message and no cause.
 */
package com.fenvetro.toschart.historicalnews.service;

public class HistoricalNewsBadDateException extends Exception {
    public HistoricalNewsBadDateException(String message) {
        super(message);
    }
}
