/*
 * Checked exception built from a message string alone, with no cause.
 */
package com.fenvetro.toschart.historicalnews.service;

public class HistoricalNewsSymbolLimitOffsetException extends Exception {
    public HistoricalNewsSymbolLimitOffsetException(String message) {
        super(message);
    }
}
