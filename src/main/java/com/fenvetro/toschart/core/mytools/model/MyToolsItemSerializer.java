/*
 * Gson adapter that reads and writes the abstract MyToolsItem by its concrete type. On read it
 * looks for a marker key in the JSON object and delegates to the class mapped to that key. On
 * write it delegates with the runtime class, so that class's own fields are written, including its
 * marker key. MyToolsModel also uses MARKERS to reject item classes it cannot store.
 */
package com.fenvetro.toschart.core.mytools.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class MyToolsItemSerializer implements JsonDeserializer<MyToolsItem>, JsonSerializer<MyToolsItem> {
    @NonNls
    public static final String TOOL_ITEM_MARKER = "tool";
    @NonNls
    public static final String LOAD_ITEM_MARKER = "loadedName";

    public static final Map<String, Class<? extends MyToolsItem>> MARKERS = createMarkersMap();

    private static Map<String, Class<? extends MyToolsItem>> createMarkersMap() {
        Map<String, Class<? extends MyToolsItem>> result = new HashMap<>();
        result.put(TOOL_ITEM_MARKER, ToolItem.class);
        result.put(LOAD_ITEM_MARKER, LoadItem.class);
        return result;
    }

    @Override
    public MyToolsItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        // Takes the first marker key found in the object. Reading as that class works because each
        // marker equals the @SerializedName of a field declared by the class it maps to.
        for (Map.Entry<String, Class<? extends MyToolsItem>> entry : MARKERS.entrySet()) {
            JsonElement jsonElement = jsonObject.get(entry.getKey());
            if (jsonElement != null)
                return context.deserialize(json, entry.getValue());
        }

        throw new IllegalStateException(
            "Unexpected json: " + json + " with markers: " + Arrays.toString(MARKERS.entrySet().toArray()));
    }

    @Override
    public JsonElement serialize(MyToolsItem src, Type typeOfSrc, JsonSerializationContext context) {
        Class<? extends MyToolsItem> srcClass = src.getClass();
        if (!MARKERS.values().contains(srcClass)) {
            throw new IllegalArgumentException("Unsupported item class: " + srcClass);
        }
        // Passing the concrete class rather than MyToolsItem keeps Gson from routing the call back
        // into this adapter.
        return context.serialize(src, srcClass);
    }
}
