/*
 * Lets Gson read and write TimeRange values whose concrete class varies. Reading checks the JSON
 * object for a marker key, "duration" or "interval", and hands the object to Gson's default
 * handling of the matching subclass. An object with neither key becomes the InfiniteTimeRange
 * singleton. Writing delegates by the value's runtime class and accepts only the two marked
 * classes and InfiniteTimeRange. A round trip restores the right subclass only if each subclass's
 * serialized form contains its marker key.
 */
package com.fenvetro.toschart.fred.ui.chart.storing;

import com.fenvetro.toschart.fred.dataprovider.range.DurationTimeRange;
import com.fenvetro.toschart.fred.dataprovider.range.InfiniteTimeRange;
import com.fenvetro.toschart.fred.dataprovider.range.IntervalTimeRange;
import com.fenvetro.toschart.fred.dataprovider.range.TimeRange;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class TimeRangeAdapter implements JsonSerializer<TimeRange>, JsonDeserializer<TimeRange> {

    @NonNls
    public static final String DURATION_RANGE_TYPE_MARKER = "duration";

    @NonNls
    public static final String INTERVAL_RANGE_TYPE_MARKER = "interval";

    private static final Class<InfiniteTimeRange> INFINITE_RANGE_CLASS =
        InfiniteTimeRange.class;

    /**
     * HashMap iteration order is unspecified, so for an object carrying both marker keys the
     * chosen class is not fixed.
     */
    private static final Map<String, Class<? extends TimeRange>> MARKERS = new HashMap<>();

    static {
        MARKERS.put(DURATION_RANGE_TYPE_MARKER, DurationTimeRange.class);
        MARKERS.put(INTERVAL_RANGE_TYPE_MARKER, IntervalTimeRange.class);
    }

    @Override
    public TimeRange deserialize(final JsonElement json, final Type typeOfT,
                                 final JsonDeserializationContext context) throws JsonParseException {
        // The value must be a JSON object; Gson's getAsJsonObject throws for any other element
        // type.
        final JsonObject jsonObject = json.getAsJsonObject();

        for (final Map.Entry<String, Class<? extends TimeRange>> entry : MARKERS.entrySet()) {
            final JsonElement jsonElement = jsonObject.get(entry.getKey());
            if (jsonElement != null) {
                // The call deserializes as the concrete subclass rather than TimeRange, so this
                // adapter is not entered again.
                return context.deserialize(json, entry.getValue());
            }
        }
        // For example, "{}" or any object without a marker key yields InfiniteTimeRange.INSTANCE.
        return InfiniteTimeRange.INSTANCE;
    }

    @Override
    public JsonElement serialize(final TimeRange src, final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        final Class<? extends TimeRange> srcClass = src.getClass();
        // The class match is exact, so a subclass of a supported class is rejected. Serializing as
        // srcClass rather than TimeRange avoids recursing into this adapter.
        if (MARKERS.values().contains(srcClass) || srcClass.equals(INFINITE_RANGE_CLASS)) {
            return context.serialize(src, srcClass);
        }
        throw new IllegalArgumentException("Unsupported item class: " + srcClass);
    }
}
