/*
 * Maps a request string's base symbol to the ChartRequest subclass that parses it. The table is
 * filled once in the static initializer and is only read afterwards.
 */
package com.fenvetro.toschart.net;

import com.dxfeed.event.market.MarketEventSymbols;

import java.util.HashMap;
import java.util.Map;

public class ChartRequestRegistry {
    /**
     * Keys are the REQUEST_KEY constants, for example "History" and "PD", and values are the
     * subclasses created by ChartRequest.decodeFromString.
     */
    private static final Map<String, Class<? extends ChartRequest>> registry = new HashMap<String, Class<? extends ChartRequest>>();

    static {
        registry.put(HistoryDataRequest.REQUEST_KEY, HistoryDataRequest.class);
        registry.put(ProductDepthRequest.REQUEST_KEY, ProductDepthRequest.class);
    }

    private ChartRequestRegistry() { }

    public static Class<? extends ChartRequest> detectRequestClass(String requestString) {
        for (Map.Entry<String, Class<? extends ChartRequest>> entry : registry.entrySet()) {
            // The match is exact and case-sensitive on the part before the attribute braces; for
            // example, "PD{day=...,root=...}" resolves to ProductDepthRequest.
            if (MarketEventSymbols.getBaseSymbol(requestString).equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
