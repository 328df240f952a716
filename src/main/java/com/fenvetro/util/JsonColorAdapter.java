/*
 * Converts java.awt.Color to and from a JSON object with one integer property, value, holding the
 * packed ARGB int from getRGB.
 */
package com.fenvetro.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.awt.Color;
import java.lang.reflect.Type;

public class JsonColorAdapter implements JsonSerializer<Color>, JsonDeserializer<Color> {

    @Override
    public Color deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException
    {
        int color = json.getAsJsonObject().get("value").getAsInt();
        // Passing true keeps the alpha bits of the stored int, so a translucent colour keeps its
        // transparency after a round trip.
        return new Color(color, true);
    }

    @Override
    public JsonElement serialize(Color src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonColor = new JsonObject();
        jsonColor.addProperty("value", src.getRGB());
        return jsonColor;
    }
}
