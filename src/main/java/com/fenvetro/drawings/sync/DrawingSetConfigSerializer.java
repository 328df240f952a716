/*
 * Converts a map of strings to JSON and back with one Gson held by a shared instance.
 */
package com.fenvetro.drawings.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class DrawingSetConfigSerializer {
    public static final DrawingSetConfigSerializer INSTANCE = new DrawingSetConfigSerializer();
    /**
     * The type token subclass keeps the Map<String, String> generic type at runtime, so Gson
     * builds a map of strings when reading.
     */
    private static final Type CONFIG_TYPE = new ConfigMapTypeToken().getType();
    private final Gson gson;

    private DrawingSetConfigSerializer() {
        this.gson = new GsonBuilder().create();
    }

    public Map<String, String> deserializeConfig(String serializedConfig) {
        return gson.fromJson(serializedConfig, CONFIG_TYPE);
    }

    public String serializeConfig(Map<String, String> config) {
        return gson.toJson(config, CONFIG_TYPE);
    }

    private static class ConfigMapTypeToken extends TypeToken<Map<String, String>> {}
}
