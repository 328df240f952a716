/*
 * Converts a drawing color to a small JSON object and back. A palette color is kept as an index
 * plus an optional palette short name; a negative index tells the reader to use the explicit color
 * stored under "color" instead.
 */
package com.fenvetro.toschart.drawings.service.serialization;

import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingColorPalette;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serializes {@code DrawingColor} to Json string and vice-versa.
 */
public class DrawingColorAdapter implements JsonSerializer<DrawingColor>, JsonDeserializer<DrawingColor> {

    @Override
    public JsonElement serialize(final DrawingColor src, final Type typeOfSrc, final JsonSerializationContext context) {
        JsonObject obj = new JsonObject();
        obj.addProperty("idx", src.getIndex());
        // The palette name is written only when it differs by reference from the default palette,
        // so default-palette colors omit "p" and the reader falls back to the default.
        if (src.getPalette() != null && src.getPalette() != DrawingColor.DEFAULT_PALETTE) {
            obj.add("p", context.serialize(src.getPalette().getShortName()));
        }

        // The color is written in every case, but the reader uses it only when the index is
        // negative.
        obj.add("color", context.serialize(src.getColor()));

        return obj;
    }

    @Override
    public DrawingColor deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
        throws JsonParseException
    {
        JsonObject jsonObject = json.getAsJsonObject();
        int idx = jsonObject.get("idx").getAsInt();
        // Index 0 or above rebuilds the color from the palette and ignores any stored "color"; for
        // example {"idx":3} gives index 3 of the default palette.
        if (idx >= 0) {
            JsonElement paletteElement = jsonObject.get("p");
            DrawingColorPalette palette = paletteElement != null ?
                DrawingColorPalette.byShortName(paletteElement.getAsString()) : DrawingColor.DEFAULT_PALETTE;

            return new DrawingColor(idx, palette);
        }
        DrawingColor.Color color = context.deserialize(jsonObject.get("color"), DrawingColor.Color.class);
        return new DrawingColor(color);
    }
}
