/*
 * Converts a ChartAggregationPeriod to and from JSON in Gson as a plain string holding its candle
 * period text.
 */
package com.fenvetro.tos.chartdata;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class ChartAggregationPeriodJsonAdapter implements JsonSerializer<ChartAggregationPeriod>, JsonDeserializer<ChartAggregationPeriod> {
    @Override
    public JsonElement serialize(ChartAggregationPeriod src, Type srcType, JsonSerializationContext context) {
        // Writes only the candle period string. Names and code are not stored.
        return context.serialize(src.getPeriod().toString());
    }

    @Override
    public ChartAggregationPeriod deserialize(JsonElement elem, Type interfaceType, JsonDeserializationContext context) throws JsonParseException {
        // Parses the string through create, so predefined periods come back as the shared
        // constants.
        return ChartAggregationPeriod.create(elem.getAsString());
    }
}
