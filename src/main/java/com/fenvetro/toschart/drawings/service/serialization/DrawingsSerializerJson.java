/*
 * Holds one shared Gson configured with the drawing adapters and turns drawings and drawing data
 * into JSON strings and back. The builder is public so callers can build a Gson with the same
 * settings and add their own.
 */
package com.fenvetro.toschart.drawings.service.serialization;

import com.fenvetro.toschart.drawings.model.DrawingColor;
import com.fenvetro.toschart.drawings.model.DrawingData;
import com.fenvetro.toschart.drawings.model.DrawingModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Serializes and deserializes drawings to/from JSON
 */
public class DrawingsSerializerJson implements DrawingsSerializer {

    public static final DrawingsSerializerJson INSTANCE = new DrawingsSerializerJson();

    private final Gson serializer;

    private DrawingsSerializerJson() {
        // The constructor is private, so INSTANCE is the only instance and every call goes through
        // its single Gson.
        this.serializer = createGsonBuilder().create();
    }

    public static GsonBuilder createGsonBuilder() {
        // Complex map keys are written as arrays of key-value pairs instead of strings, and NaN or
        // infinite doubles are written instead of rejected. Boolean is registered for both the
        // wrapper and the primitive type because Gson treats them as separate types.
        return new GsonBuilder().
                enableComplexMapKeySerialization().
                serializeSpecialFloatingPointValues().
                registerTypeAdapter(DrawingData.class, new DrawingDataAdapter()).
                registerTypeAdapter(DrawingColor.class, new DrawingColorAdapter()).
                registerTypeAdapter(Boolean.class, new BooleanAdapter()).
                registerTypeAdapter(boolean.class, new BooleanAdapter()).
                registerTypeAdapterFactory(new UnmodifiableCollectionsFactory());
    }

    @Override
    public String serializeDrawing(final DrawingModel drawing) {
        return serializer.toJson(drawing, DrawingModel.class);
    }

    @Override
    public DrawingModel deserializeDrawing(final String drawing) {
        return serializer.fromJson(drawing, DrawingModel.class);
    }

    @Override
    public String serializeDrawingData(final DrawingData drawing) {
        // Passing DrawingData.class as the declared type selects DrawingDataAdapter even for a
        // concrete subclass, so the type id is written and deserializeDrawingData can restore the
        // class.
        return serializer.toJson(drawing, DrawingData.class);
    }

    @Override
    public DrawingData deserializeDrawingData(final String drawing) {
        return serializer.fromJson(drawing, DrawingData.class);
    }
}
