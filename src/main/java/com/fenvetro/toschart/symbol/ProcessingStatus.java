/*
 * Reads and rewrites the "raw" attribute of a candle symbol string as one of two processing
 * states, using dxFeed MarketEventSymbols to get, change and remove attributes. RAW is written as
 * "true" and PROCESSED as "false". PROCESSED is the default: it is never written into a symbol,
 * and setting it removes the attribute instead.
 */
package com.fenvetro.toschart.symbol;

import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;
import com.dxfeed.event.market.MarketEventSymbols;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Candle series processing status.
 */
@NonNls
public enum ProcessingStatus implements CandleSymbolAttribute<ProcessingStatus> {
    RAW("true"),
    PROCESSED("false");

    public static final ProcessingStatus DEFAULT = PROCESSED;
    public static final String ATTRIBUTE_KEY = "raw";
    // caching map which is initialized in static constructor
    private static final Map<String, ProcessingStatus> BY_STRING = new HashMap<>();

    static {
        // Keys are stored in lower case, matching the lower-casing done in parse, so lookups
        // ignore case.
        for (ProcessingStatus processingStatus : values())
            BY_STRING.put(processingStatus.toString().toLowerCase(), processingStatus);
    }
    private final String stringRepresentation;

    ProcessingStatus(String stringRepresentation) {
        this.stringRepresentation = stringRepresentation;
    }

    /**
     * Returns enum that corresponds to the specified string.
     *
     * @param stringRepresentation a string from which to parse a {@link ProcessingStatus}.
     * @return the corresponding processing status.
     * @throws IllegalArgumentException for unknown processing status.
     */
    @NotNull
    public static ProcessingStatus parse(@NotNull String stringRepresentation) {
        // Example: "TRUE" becomes "true" and resolves to RAW. A null argument throws
        // NullPointerException from toLowerCase, and any other text throws
        // IllegalArgumentException below.
        ProcessingStatus result = BY_STRING.get(stringRepresentation.toLowerCase());
        if (result != null)
            return result;

        throw new IllegalArgumentException("Unknown processing status: " + stringRepresentation);
    }

    @NotNull
    public static ProcessingStatus getAttributeForSymbol(String symbol) {
        String string = MarketEventSymbols.getAttributeStringByKey(symbol, ATTRIBUTE_KEY);
        // A symbol without the raw attribute counts as PROCESSED; a present but unknown value lets
        // the IllegalArgumentException from parse propagate.
        return string == null ? DEFAULT : parse(string);
    }

    @Override
    public String changeAttributeForSymbol(String symbol) {
        // Setting the default removes the attribute rather than writing raw=false, which keeps
        // symbols in one normalized form; RAW writes raw=true.
        return this == DEFAULT ? MarketEventSymbols.removeAttributeStringByKey(symbol, ATTRIBUTE_KEY) :
               MarketEventSymbols.changeAttributeStringByKey(symbol, ATTRIBUTE_KEY, toString());
    }

    public void checkInAttributeImpl(CandleSymbol symbol) {}

    @NonNls
    @Override
    public String toString() {
        return stringRepresentation;
    }
}
