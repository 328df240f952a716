/*
 * Converts ChartRange to and from its compact code for Gson. serialize writes a JSON string such
 * as 5d or YTD, and deserialize resolves it through ChartRange.getChartRangeByShortName, so
 * standard ranges come back as their shared instances.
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

/**
 * Gson adapter for {@link ChartRange} class.
 */
public final class ChartRangeJsonAdapter implements JsonSerializer<ChartRange>, JsonDeserializer<ChartRange> {

    @Override
    public JsonElement serialize(ChartRange src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        } else {
            return new JsonPrimitive(src.getShortNameWithoutSpace());
        }
    }

    @Override
    public ChartRange deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {

        String s = json.getAsString();
        if (s == null) {
            return null;
        }

        // Parse failures, including NumberFormatException from an oversized length, reach Gson as
        // JsonParseException.
        try {
            return ChartRange.getChartRangeByShortName(s);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Could not parse ChartRange: " + s, e);
        }
    }
}
