/*
 * Gson adapter that writes a CompositeCandleSymbol as its full symbol string and reads it back
 * through CompositeCandleSymbol.parseComposite, so the components are rebuilt from the string on
 * load.
 */
package com.fenvetro.tos.chartdata;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CompositeCandleSymbolJsonAdapter
    implements JsonSerializer<CompositeCandleSymbol>, JsonDeserializer<CompositeCandleSymbol> {

    @Override
    public JsonElement serialize(CompositeCandleSymbol src, Type srcType, JsonSerializationContext context) {
        // A null value is written as JSON null instead of a string.
        if (src == null)
            return JsonNull.INSTANCE;
        return new JsonPrimitive(src.toString());    
    }

    @Override
    public CompositeCandleSymbol deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String symbolString = json.getAsString();
        if (symbolString == null)
            return null;
        // A parse failure is rethrown as JsonParseException with the input string, so Gson reports
        // it as bad input instead of an IllegalArgumentException.
        try {
            return CompositeCandleSymbol.parseComposite(symbolString);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Could not parse Composite Candle Symbol: " + symbolString, e);
        }
    }

}
