/*
 * Classifies a symbol name with SymbolUtil's tests and falls back to STOCK when none match, so
 * detectSymbol never returns UNKNOWN.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.tos.util.SymbolUtil;

/**
 * Kind of a financial instrument symbol.
 */
public enum SymbolKind {
    STOCK, FUTURES, FUTURES_OPTION, OPTION, FOREX, UNKNOWN;

    public static SymbolKind detectSymbol(String symbolName) {
        // The tests run in order and the first match wins, so a name that passes several tests
        // gets the earliest kind.
        if (SymbolUtil.isFuturesSymbol(symbolName)) {
            return FUTURES;
        } else if (SymbolUtil.isFuturesOptionSymbol(symbolName)) {
            return FUTURES_OPTION;
        } else if (SymbolUtil.isOptionSymbol(symbolName)) {
            return OPTION;
        } else if (SymbolUtil.isForexSymbol(symbolName)) {
            return FOREX;
        } else {
            return STOCK;
        }
    }
}
