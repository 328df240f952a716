/*
 * Wraps each drawing data object in an envelope that holds its type's persistence id under "T" and
 * its own fields under "I". This lets the reader pick the concrete class, which the declared
 * DrawingData type cannot name. Writing maps the runtime class to its DrawingType; reading maps
 * the id back to a DrawingType and its data class.
 */
package com.fenvetro.toschart.drawings.service.serialization;

import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Saves DrawingData implementation's persistence id into the resulting JSON tree before serializing that implementation.
 * Should be used to serialize DrawingData references only because extra work is performed for this.
 */
public class DrawingDataAdapter implements JsonSerializer<DrawingData>, JsonDeserializer<DrawingData> {

    private static final String TYPE = "T";
    private static final String INSTANCE = "I";

    @Override
    public DrawingData deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
        throws JsonParseException
    {
        final JsonObject jsonObject = json.getAsJsonObject();
        // "T" must be present as a JSON primitive; the cast fails for an object or array.
        JsonPrimitive prim = (JsonPrimitive) jsonObject.get(TYPE);
        final String typeName = prim.getAsString();
        final DrawingType type = DrawingType.getByPersistenceId(typeName);
        // The inner object is read as the concrete data class, so adapters registered for that
        // class apply rather than this one.
        return context.deserialize(jsonObject.get(INSTANCE), type.getDataClass());
    }

    @Override
    public JsonElement serialize(final DrawingData src, final Type typeOfSrc, final JsonSerializationContext context) {
        final JsonObject retValue = new JsonObject();
        final Class<? extends DrawingData> srcClass = src.getClass();
        final DrawingType type = DrawingType.getByClass(srcClass);
        retValue.addProperty(TYPE, type.getPersistenceId());
        // Serializing through the context with the object alone uses its runtime class. The
        // concrete fields are written, and this adapter, registered for DrawingData, is not
        // entered again.
        final JsonElement elem = context.serialize(src);
        retValue.add(INSTANCE, elem);
        return retValue;
    }
}
