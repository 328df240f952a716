/*
 * Lets Gson store a candle period as a single JSON primitive and read it back. A null period is
 * written as JSON null. A string that CandlePeriod.parse rejects becomes a JsonParseException
 * carrying the offending element.
 */
package com.fenvetro.toschart.describer.api.json;

import com.dxfeed.event.candle.CandlePeriod;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter for {@link CandlePeriod}: written as its string form, such as "d" or "5m".
 */
public final class CandlePeriodAdapter implements JsonSerializer<CandlePeriod>, JsonDeserializer<CandlePeriod> {

    @Override
    public JsonElement serialize(CandlePeriod src, Type typeOfSrc, JsonSerializationContext context) {
        return src == null ? JsonNull.INSTANCE : new JsonPrimitive(src.toString());
    }

    @Override
    public CandlePeriod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException
    {
        try {
            return CandlePeriod.parse(json.getAsString());
        } catch (IllegalArgumentException e) {
            // Only the parse's IllegalArgumentException is wrapped, and the message keeps the raw
            // JSON element so the bad value shows in the error.
            throw new JsonParseException("Could not parse CandlePeriod: " + json, e);
        }
    }
}
