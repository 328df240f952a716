/*
 * Gson adapter that writes each Boolean as the number 1 or 0 and reads it back, treating any
 * nonzero integer as true.
 */
package com.fenvetro.toschart.drawings.service.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Stores boolean value into GSON as int (0 or 1) instead of bool (true or false)
 */
public class BooleanAdapter implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    @Override
    public JsonElement serialize(final Boolean src, final Type type, final JsonSerializationContext context) {
        // true becomes 1 and false becomes 0, so a flag takes one digit in the stored JSON.
        return new JsonPrimitive(src ? 1 : 0);
    }

    @Override
    public Boolean deserialize(final JsonElement src, final Type type, final JsonDeserializationContext context)
            throws JsonParseException
    {
        // Only zero maps to false; any other integer, such as 2 or -1, reads back as true.
        return src.getAsInt() != 0;
    }
}
