/*
 * Converts FibonacciPatternName to and from JSON as a plain string holding its persistence id.
 * Reading goes through fromString, which also accepts the display name or the enum constant name
 * in any letter case. An unrecognised string raises JsonParseException instead of yielding null.
 */
package com.fenvetro.toschart.patterns.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Provides serialization mechanisms for FibonacciPatternName
 */
public class FibonacciNameGsonAdapter implements JsonSerializer<FibonacciPatternName>, JsonDeserializer<FibonacciPatternName> {

    @Override
    public JsonElement serialize(FibonacciPatternName src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getPersistenceId());
    }

    @Override
    public FibonacciPatternName deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String jsonAsString = json.getAsString();
        FibonacciPatternName patternName = FibonacciPatternName.fromString(jsonAsString);
        // fromString returns null rather than throwing, so this check turns an unknown value into
        // a parse failure.
        if (patternName == null)
            throw new JsonParseException("Unknown serialized FibonacciPatternName: \"" + jsonAsString + "\"");
        return patternName;
    }
}
