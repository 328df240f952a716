/*
 * Checked exception holding only a message; it adds no fields.
 */
package com.fenvetro.toschart.historicalnews.service;

public class HistoricalNewsSymbolListSizeException extends Exception {
    public HistoricalNewsSymbolListSizeException(String message) {
        super(message);
    }
}
